/*
 * Runs the game in a Swing panel. main loads images, builds the Game and starts a 16 ms timer
 * whose actionPerformed advances the board and effects by the real elapsed time and repaints. The
 * constructor rewrites the static state in GameState and Score before building and resetting a
 * Board, so every reader of that shared state sees the new game. Mouse presses and drags record
 * the drag in GameState in board coordinates, and a release asks the settled board to turn over
 * the selected run and then clears the drag.
 */
package dormerix.game;

import dormerix.graphics.Image;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class Game extends JPanel implements ActionListener, MouseListener, MouseMotionListener
{
    private Board board;
    private long lastFrame;
    
    // the first argument is the game mode: 0 endless, 1 moves, 2 progress
    public static void main(final String[] args) {
        // Both loaders fill static image fields that later draws read, so they run before anything
        // is built or painted.
        Board.loadImages();
        Gem.loadImages();
        // With no argument the mode is 1, moves; an argument that is not a number throws
        // NumberFormatException here.
        final Game game = new Game((args.length > 0) ? Integer.parseInt(args[0]) : 1);
        final JFrame frame = new JFrame("Dormerix");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.add(game);
        frame.pack();
        frame.setVisible(true);
        // The Swing timer fires on the event thread about every 16 ms, roughly 60 frames a second;
        // actionPerformed measures the real gap rather than trusting it.
        new Timer(16, game).start();
    }
    
    // starts a new game in that mode
    public Game(final int mode) {
        GameState.gameMode = mode;
        GameState.movesLeft = 20;
        // the progress bar fills after a hundred gems
        GameState.pointsPerGem = 1;
        GameState.progress = 0.0f;
        Score.points = 0;
        // At -1 BonusRules allows no bonus and, per Score, the opening fill scores nothing.
        Score.turn = -1;
        this.board = new Board();
        // Gem.fallTo writes into GameState.board's grid, so the board is published before reset,
        // and any gem placed during reset lands in this board.
        GameState.board = this.board;
        this.board.reset();
        // Taken now so the first frame's dt is a few milliseconds, not the time since the epoch.
        this.lastFrame = System.currentTimeMillis();
        // Width is fixed at 480; height reaches the board's bottom edge.
        this.setPreferredSize(new Dimension(480, (int)(Board.offsetY + Board.rows * Board.cellSize)));
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }
    
    // mode 1 ends with the last move, mode 2 with a full progress bar
    private static boolean isOver() {
        // Mode 0 never ends; for example mode 1 with movesLeft 0 is over, as is mode 2 at progress
        // 1.0.
        return (GameState.gameMode == 1 && GameState.movesLeft <= 0) || (GameState.gameMode == 2 && GameState.progress >= 1.0f);
    }
    
    // one frame of the game loop
    public final void actionPerformed(final ActionEvent e) {
        final long now = System.currentTimeMillis();
        // Elapsed milliseconds since the last frame, usually near 16.
        final int dt = (int)(now - this.lastFrame);
        this.lastFrame = now;
        this.board.update(dt);
        Effects.update(dt);
        this.repaint();
    }
    
    protected final void paintComponent(final Graphics g) {
        // Image.draw and Effects.draw paint through this static field, so it must be set before
        // the board and effects draw.
        Image.graphics = (Graphics2D)g;
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        String status = "Score " + Score.points;
        if (Game.isOver()) {
            status = "Game over - score " + Score.points;
        }
        else if (GameState.gameMode == 1) {
            status += "    Moves " + GameState.movesLeft;
        }
        else if (GameState.gameMode == 2) {
            status += "    Progress " + (int)(GameState.progress * 100.0f) + "%";
        }
        g.setColor(Color.WHITE);
        g.drawString(status, 20, 40);
        // gems dropping in from above show only once on the board
        g.clipRect((int)Board.offsetX, (int)Board.offsetY, (int)(Board.columns * Board.cellSize), (int)(Board.rows * Board.cellSize));
        this.board.draw();
        // Drawn after the board so bursts cover the gems.
        Effects.draw();
    }
    
    public final void mousePressed(final MouseEvent e) {
        final float x = e.getX() - Board.offsetX;
        final float y = e.getY() - Board.offsetY;
        // Board.update indexes the grid by the start cell, so a press off the board starts no drag
        if (Game.isOver() || x <= 0.0f || y <= 0.0f || x >= Board.columns * Board.cellSize || y >= Board.rows * Board.cellSize) {
            return;
        }
        GameState.dragStartX = x;
        GameState.dragStartY = y;
        // The end starts at the press, so a release without a drag gives a zero-length drag.
        GameState.dragEndX = x;
        GameState.dragEndY = y;
    }
    
    public final void mouseDragged(final MouseEvent e) {
        GameState.dragEndX = e.getX() - Board.offsetX;
        GameState.dragEndY = e.getY() - Board.offsetY;
    }
    
    // turns over the run that Board.update made of the drag
    public final void mouseReleased(final MouseEvent e) {
        // A release while gems still fall or after game over turns nothing, but the drag is still
        // cleared below.
        if (!Game.isOver() && this.board.isSettled()) {
            this.board.rotateSelection();
        }
        GameState.dragStartX = 0.0f;
        GameState.dragStartY = 0.0f;
        GameState.dragEndX = 0.0f;
        GameState.dragEndY = 0.0f;
    }
    
    public final void mouseClicked(final MouseEvent e) {
    }
    
    public final void mouseEntered(final MouseEvent e) {
    }
    
    public final void mouseExited(final MouseEvent e) {
    }
    
    public final void mouseMoved(final MouseEvent e) {
    }
}

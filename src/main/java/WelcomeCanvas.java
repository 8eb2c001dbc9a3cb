/*
 * Shows a splash sequence: the centred logo on black for the first six ticks, then a full-screen
 * front image. A thread ticking every 100 ms starts the opening music from the seventh tick and
 * calls setGameMode(1) from the seventeenth, about 1.6 seconds in. The thread runs while the
 * volatile thread field still points at it. hideNotify, which runs when the menu replaces this
 * canvas, clears that field and releases both images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WelcomeCanvas extends Canvas implements Runnable {

    private MainClass owner;
    private boolean started = false;
    private Image frontImage = null;
    private Image logoImage;
    int frameCount = 0;
    volatile Thread thread = null;

    public WelcomeCanvas(MainClass owner) {

        this.owner = owner;
        try {
            frontImage = Image.createImage("/front.png");
            logoImage = Image.createImage("/logo.png");
            owner.playMusic(0);
        } catch (IOException e) {
            System.out.println("ERROR in welcome imge");
        }
        catch (Exception ex) {
            System.out.println("ERROR 222 in welcome imge");
        }
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();

        while (thread == currentThread) {
            // playMusic does nothing while the track is already started, so calling it every tick
            // only restarts it if it has stopped.
            if (frameCount > 5) {
                owner.playMusic(0);
            }
            if (frameCount > 15) {
                // Repeats each tick until the menu is shown and hideNotify ends this loop.
                owner.setGameMode(1);
            }
            frameCount++;
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void paint(Graphics g) {
 try {
        if (frameCount <= 5) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (logoImage != null) {
                g.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2, 0);
            }

        }
        if (frameCount > 5) {
            if(frontImage!=null)
            g.drawImage(frontImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

    public final void showNotify() {
        // started stops a second showNotify from launching another thread; hideNotify resets it.
        if (!started) {
            thread = new Thread(this);
            thread.start();
            started = true;
        }
    }

    public final void hideNotify() {
        thread = null;
        started = false;
        frontImage = null;
        logoImage = null;
        System.gc();
    }
}

/*
 * Shows a title and a block of text over a background image; setText wraps the text to the canvas
 * width and the canvas's own thread scrolls it upward. The thread moves the text one pixel every 5
 * ms while the owner's infoMode is on and the canvas is visible. Once the last line has scrolled
 * away, it rebuilds and shows the owner's menu. paint records how far it drew in lastVisible,
 * which the thread uses to detect that end.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextCanvas extends Canvas implements Runnable {

    String noDataText = "No Data ";
    String title;
    /**
     * Pixel shift of the text. setText starts it at -70, so new text begins lower and rises into
     * place.
     */
    int scrollOffset = 0;
    MainClass owner;
    /**
     * Grows in steps of 5 through ensureLines.
     */
    String[] lines = new String[5];
    Thread scrollThread = null;
    /**
     * lineCount entries of lines are filled and firstLine is the first one drawn. lastVisible is
     * the index where paint stopped, and totalLines is lineCount as of the last setText.
     */
    int lineCount, firstLine, totalLines, lastVisible;
    int canvasWidth, canvasHeight;
    int lineHeight;
    int padding = 6;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int screenHeight = getHeight();
    Command okCmd, backCmd;
    Image image;
    boolean visible;

    public ScrollTextCanvas(String title, MainClass owner) {
        visible = false;
        this.title = title;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        this.owner = owner;
        lineHeight = font.getHeight() + padding;
    }

    public final void paint(Graphics g) {
        
try{
        int y = 30;
        if (image == null) {
            image = Image.createImage("/showAll.png");
        }
        if (image != null) {
            g.drawImage(image, 0, 0, 0);
        }
        if (title != null) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);
            g.drawString(title, (canvasWidth / 2), 2, Graphics.TOP | Graphics.HCENTER);
            // With a title, the text starts below a 45-pixel band plus the font height and half
            // the padding.
            y = font.getHeight() + padding / 2 + 45;
        }
        g.setFont(font);
        y += 1 - scrollOffset;
        if (lineCount == 0) {
            g.setColor(0, 0, 0);
            g.drawString(noDataText, (canvasWidth - font.stringWidth(noDataText)) / 2, y + padding / 2, Graphics.LEFT | Graphics.TOP);
        } else if (lineCount == 1) {
            g.setColor(0, 0, 0);
            // A single line is drawn centred, 50 pixels above the computed position.
            g.drawString(lines[0], canvasWidth / 2, y - 50, Graphics.TOP | Graphics.HCENTER);
            lastVisible = firstLine;
        } else {
            g.setColor(0, 0, 0);
            int i = firstLine;
            for (; i < lineCount; i++) {
                // Stops at the first line whose bottom would come within 10 pixels of the canvas
                // bottom. lastVisible then becomes that line's index, or lineCount if every line
                // fits.
                if (y + lineHeight < canvasHeight - 10) {
                    g.drawString(lines[i], 10, y - 20, Graphics.LEFT | Graphics.TOP);
                } else {
                    break;
                }
                y += lineHeight;
            }
            lastVisible = i;
        }
}catch(Exception ex){}

    }

    /**
     * Clears the matching remembered command, so okCmd and backCmd only hold commands still meant
     * to be on the canvas.
     */
    public final void removeCommand(Command c) {
        try {
            super.removeCommand(c);
        } catch (Exception exc) {}
        if (c == okCmd) {
            okCmd = null;
        } else if (c == backCmd) {
            backCmd = null;
        }
    }

    /**
     * When the platform rejects the command, it is kept in backCmd or okCmd according to its type.
     */
    public final void addCommand(Command c) {
        try {
            super.addCommand(c);
        } catch (Exception exc) {
            int type = c.getCommandType();
            if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
                backCmd = c;
            } else {
                okCmd = c;
            }
        }
    }

    public final void setCommandListener(CommandListener cl) {
        try {
            super.setCommandListener(cl);
        } catch (Exception exc) {}
    }

    /**
     * Splits str into lines no wider than the canvas minus an "M" and 10 pixels. It breaks at
     * newlines, before a word that would overflow, or inside a word longer than a line, and resets
     * scrolling to the top.
     */
    public final void setText(String str) {
        int width, textWidth = 0;
        width = canvasWidth - font.stringWidth("M") - 10;
        firstLine = 0;
        int currentIndex = 0;
        lineCount = 0;
        lines[lineCount] = "";
        // The trailing space makes the space branch flush the last word.
        str = str + " ";
        char[] ch = str.toCharArray();
        int lineWidth = 0;
        boolean wordFound = false;
        scrollOffset = -70;
        for (int j = 0; j < ch.length; j++) {
            // lineWidth is the width of the current word so far; textWidth is the width of the
            // line up to its last space.
            lineWidth = lineWidth + (font.charWidth(ch[j]));
            if (ch[j] == '\r' || ch[j] == '\n') {
                lines[lineCount] += new String(ch, currentIndex, j - currentIndex);
                lineCount++;
                ensureLines(lineCount);
                lines[lineCount] = "";
                currentIndex = j + 1;
                textWidth = 0;
                lineWidth = 0;
                wordFound = false;
            } else if (ch[j] == ' ') {
                lines[lineCount] += new String(ch, currentIndex, j - currentIndex) + " ";
                lineWidth = 0;
                textWidth = font.stringWidth(lines[lineCount]);
                currentIndex = j + 1;
                wordFound = true;
            } else if (lineWidth + (textWidth) > width) {
                // If the line already holds a word, the word so far moves to a new line. Otherwise
                // the word alone is too wide and is cut here.
                if (wordFound) {
                    // move the current word to a new line
                    lineCount++;
                    ensureLines(lineCount);
                    wordFound = false;
                    lines[lineCount] = new String(ch, currentIndex, j - currentIndex);
                } else {
                    lines[lineCount] += new String(ch, currentIndex, j - currentIndex);
                    lineCount++;
                    ensureLines(lineCount);
                    lines[lineCount] = "";
                }
                lineWidth = font.charWidth(ch[j]);
                textWidth = font.stringWidth(lines[lineCount]);
                // The overflowing character starts the next piece, which is why lineWidth restarts
                // at its width.
                currentIndex = j;
            }
        }
        // Counts the last, still-open line.
        lineCount++;
        ensureLines(lineCount);
        totalLines = lineCount;
    }

    public final void ensureLines(int size) {
        if (size == lines.length) {
            String[] newLines = new String[lines.length + 5];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            lines = newLines;
            System.gc();
        }
    }

    public final void keyPressed(int keyCode) {
        repaint();
    }

    public final void showNotify() {
        try {
            if (image == null) {
                image = Image.createImage("/showAll.png");
            }
        } catch (Exception ex) {
        }
        visible = true;
        if (scrollThread == null) {
            scrollThread = new Thread(this);
            scrollThread.start();
        }
        lastVisible = 0;
        repaint();
    }

    /**
     * Drops the image while hidden; showNotify and paint load it again.
     */
    public final void hideNotify() {
        visible = false;
        if (image != null) {
            image = null;
        }
    }

    /**
     * Each 5 ms step raises scrollOffset by one. When it reaches lineHeight - 10, the first line
     * is dropped and the offset falls by lineHeight; with a lineHeight of 18, for example, it goes
     * from 8 to -10.
     */
    public final void run() {
        Thread thisThread = Thread.currentThread();
        while (scrollThread == thisThread) {
            if (owner.infoMode && visible) {
                scrollOffset++;
                if (scrollOffset >= lineHeight - 10) {
                    firstLine++;
                    scrollOffset -= lineHeight;
                }
                // Once firstLine is past the end, paint leaves lastVisible at firstLine, which
                // exceeds totalLines, so the menu is shown again.
                if (totalLines < lastVisible) {
                    owner.rebuildMenu();
                    owner.menuScreen.setSelectedIndex(0, false);
                    owner.display.setCurrent(owner.menuScreen);
                }
                repaint();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {}
        }
    }
}

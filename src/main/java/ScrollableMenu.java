/*
 * Draws a wrapping, scrollable text menu on a full-screen canvas and drives it from the device
 * keys. Items sit in a fixed-size array, and an inclusive window of topIndex to bottomIndex picks
 * which rows are painted. Every key that moves the selection goes through clampScroll, which
 * slides the window to keep the selection in view. Select keys are forwarded to the listener
 * stored by setCommandListener, and soft keys act on the commands kept by addCommand. The
 * background image is loaded on show or first paint and dropped on hide.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Scroll through a list of items. The items wrap - when the top is reached going up, it wraps to
 * the bottom, and vice versa.
 */
public final class ScrollableMenu extends Canvas {

    /**
     * Read once, when the object is built, so the layout values below do not follow later size
     * changes.
     */
    public int screenWidth = getWidth();         
    public int screenHeight = getHeight();        
    public int maxItems = 20;
    
    /**
     * Example: with a height of 320, listTop is 80 and rowGap is 15.
     */
    public int listTop = screenHeight/4;
    public int itemX = screenWidth/4;         //x coord of the menu items
    public int rowGap = screenHeight/21;      // vertical gap between rows
    CommandListener commandListener;

    String title;
    Image background;
    int itemCount = 1;
    int selectedIndex = 0;
    int textAnchor = Graphics.TOP|Graphics.LEFT;        // anchor for the text
    /**
     * Capacity is fixed at maxItems, so adding past 20 slots throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] items = new String[maxItems];   // the list items
    /**
     * Inclusive bounds of the rows that paint draws.
     */
    int topIndex = 0, bottomIndex=0;
    Command backCommand;
    Command okCommand;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int fontHeight = font.getHeight();
    int visibleRows = 5;    //the number of rows visible

    private MainClass owner = null;
    public boolean exitRequested = false;
    
    static {
        try{
        Image upArrow = Image.createImage("/upArrow.png");
        Image downArrow = Image.createImage("/downArrow.png");
        } catch(Exception e) {}
    }

    /**
     * Moves the window the least distance needed to show selectedIndex, then clips it to the item
     * range. Example with 5 visible rows and a window of 0..4: selecting 5 gives 1..5, and
     * wrapping back to 0 gives 0..4.
     */
    private final void clampScroll() {        
        // selection above the visible window?
        if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
            bottomIndex = topIndex + visibleRows - 1;            
        } else if (selectedIndex > bottomIndex) {            // selection below the visible window?
            bottomIndex = selectedIndex;
            topIndex = bottomIndex - visibleRows + 1;
        } else if (bottomIndex - topIndex < visibleRows - 1) {
            // Widens a short window by one row per call, with the selection still inside it.
            topIndex--;     // window shorter than visibleRows: extend it upward
        }
        
        if (bottomIndex >= itemCount) {
            bottomIndex = itemCount - 1;
        }
        if (topIndex < 0) {
            topIndex = 0;
        }
    }

    public final void keyPressed (int keyCode) {
        switch (keyCode) {

            // Right soft key: clears the owner's saved-game flag before reading the ok command.
            case -22:
            case 22:
                owner.hasSavedGame = false;                
                try {
                    String r = okCommand.getLabel();
                } catch(Exception e) {
                   System.out.println("Erro in right cmd "); 
                }
                break;
                
            // Left soft key: sets exitRequested when the back command is labelled Exit. showNotify
            // clears the flag again.
            case -21:
            case 21:
                try {
                    String c = backCommand.getLabel();
                    if(c == "Exit") 
                        exitRequested = true;
                } catch(Exception e) {
                    System.out.println("ERROR" + "in AMENU key -21 " + e);
                }
                break;

            case -20:
            case 20:
            case KEY_NUM5: // FIRE
                // Sends the select to the listener saved in setCommandListener. If none has been
                // set, commandListener is null here.
                commandListener.commandAction(List.SELECT_COMMAND, this);
                break;
            case -6:
            case DOWN:
            case KEY_NUM8: // DOWN
                if (itemCount > 0) {
                    // Wraps from the last item back to the first.
                    selectedIndex = (selectedIndex + 1) % itemCount;
                    clampScroll();
                }
                break;

            case -1:
            case UP:
            case KEY_NUM2: // UP
                if (itemCount > 0) {
                    // Java's % keeps the sign of the left side, so this can give -1. Example: 0
                    // with 4 items gives -1, and adding 4 makes it 3, the last item.
                    selectedIndex = (selectedIndex - 1) % itemCount;
                    if (selectedIndex < 0) {
                        selectedIndex += itemCount;
                    }
                    clampScroll();
                }
                break;

            default:
                break;
        }
        // Repaints after every key, including keys that have no effect.
        repaint();
    }
        
  public ScrollableMenu(String title, MainClass owner) {
        super();
        try {
            this.title = title;
            this.owner = owner;
        } catch (Exception ex) {
        }
    }

    /**
     * Any exception ends the frame early with no report, so the rest of the frame is not drawn.
     */
    public final void paint(Graphics g) {
        try {
        g.setFont(this.font);

	int y = 0;
	g.setColor(0,0,0);
        
        if(background == null)
            this.background = Image.createImage("/showAll.png");
        
    if (background != null) {
	g.drawImage(background, 0, 0, 0);
    }
        if (itemCount <= 0) {
            // No content, center message
            String noData = "No Data";
            g.drawString(noData, (screenWidth - g.getFont().stringWidth(noData))/2 + 1, listTop, this.textAnchor);
        } else {
            // paint our menu items onto the canvas
            for (int i = topIndex; i <= bottomIndex; i++) {               
                // The selected row is white and every other row is black.
                if (selectedIndex == i) {
                    g.setColor(255,255,255);
                } else {
                    g.setColor(0,0,0);
                }

                // Row y sits at listTop+5+y*(fontHeight+rowGap). Example: with listTop 80, a font
                // height of 14 and rowGap 15, row 2 is at 143.
                g.drawString(items[i], itemX , listTop+5 + y*(fontHeight+rowGap), this.textAnchor);
                y++;
            }
        }
	g.setColor(255,255,255);
    
        // The title bar is drawn last, so it covers anything under its top 20 pixels.
        if (title != null) {
            g.setColor(0, 100, 100);
            g.fillRect(0,0,screenWidth , 20);
            g.setColor(255,255, 255);
            g.drawString(title, (screenWidth - g.getFont().stringWidth(title))/2 + 1, 4, 0);
        }

        } catch(Exception e) {
        }
    }
    
    public final void removeCommand(Command cmd) {
        try {
            super.removeCommand(cmd);
        } catch (Exception e) {
        }
        // Clears the stored reference so the soft keys stop using a removed command.
        if (cmd == backCommand)
            backCommand = null;
        else if (cmd == okCommand)
            okCommand = null;
    }

    public final void addCommand(Command cmd) {
        try {
            super.addCommand(cmd);
            int type = cmd.getCommandType();
            // BACK, EXIT and CANCEL go to the left soft key and every other type goes to the right
            // one. A later command of the same kind replaces the earlier one.
            if (type == Command.BACK || type == Command.EXIT || type == Command.CANCEL) {
                backCommand = cmd;
            } else {
                okCommand = cmd;
            }
        } catch (Exception e) {            
            // Sorts the command the same way even when the platform call threw.
            int type = cmd.getCommandType();
            if (type == Command.BACK || type == Command.EXIT || type == Command.CANCEL) {
                backCommand = cmd;
            } else {
                okCommand = cmd;
            }            
        }
    }

    public final void setCommandListener(CommandListener l) {
    	try {
		super.setCommandListener(l);
		commandListener = l;
	} catch (Exception ae) {
	}
    }
    
    /**
     *
     * @param string Item title
     * @param img ignored
     */
    public final void addItemWithImage(String string, Image img) {    	
    	addItem(string);
    }

    public final void addItem(String itemTitle) {
        // Writes at the current itemCount. The window grows by one row for each add until it holds
        // visibleRows rows.
        items[itemCount] = itemTitle;        
        itemCount++;
        if (((bottomIndex - topIndex) < (visibleRows - 1)) && (bottomIndex < (itemCount - 1))) {
            bottomIndex++;
        }
    }

    public final void setMenuTitle(String t) {
        this.title = t;
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * The boolean is ignored. The index is not range-checked, so callers must pass 0..itemCount-1.
     */
    public final void setSelectedIndex(int i, boolean selected) {
        this.selectedIndex = i;
        clampScroll();
    }
    
    public final int getItemCount() {
        return itemCount;
    }
    
    public final void removeItem(int i) {
        if (i < itemCount && itemCount > 0) {
            // Shifts later items left by one and nulls the freed last slot.
            for (int a = i; a < itemCount - 1; a++) {
                items[a] = items[a + 1];
            }
            items[itemCount - 1] = null;
            itemCount--;
            if (selectedIndex >= itemCount && selectedIndex != 0) {
                // Steps the selection back only when it sat on the window's last row, then
                // clampScroll refits the window.
                if (bottomIndex == selectedIndex) {
                    selectedIndex--;
                }
            }
            clampScroll();
        }
    }
    
    public final void showNotify() {
        // Clears a previous exit request each time the menu is shown.
        this.exitRequested = false;
        try {
            if( this.background == null) {
               this.background = Image.createImage("/showAll.png");
            }
        } catch(Exception e) {}
        
        repaint();
    }

    public final void hideNotify() {
        if (this.background != null) {
            // Drops the background while hidden. showNotify or paint loads it again.
            this.background = null;
        }
        
        System.gc();
    }
}

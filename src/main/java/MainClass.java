/*
 * Runs a MIDlet for a card game. startApp creates a record store of five records on first run,
 * reads the highest level and the sound flag, shows a welcome canvas and resumes a game that
 * pauseApp saved. All screens send their commands to commandAction, which uses menuState to decide
 * what a selection means and calls rebuildMenu to refill the one shared list screen. Starting a
 * game goes through setGameMode(2), which wakes the LoadingCanvas threads that build or reload the
 * game canvas and then show it. Each record helper opens and closes the store around a single read
 * or write and swallows any error.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainClass extends MIDlet implements CommandListener {
    public Display display;
    public Alert alert;
    public CardGameCanvas gameScreen;
    public LoadingCanvas loadingScreen;
    WelcomeCanvas welcomeScreen;
    ScrollableMenu menuScreen = null;

    /**
     * Which list the shared menu shows: 1 main, 2 levels, 3 info, 4 settings, 5 sound, 6 help
     * topics. commandAction reads it to interpret a selection, and rebuildMenu reads it to fill
     * the list.
     */
    int menuState;
    /**
     * Level to start, 1 to 5. It is loaded from record 1 at start and written back there by
     * destroyApp when it is higher.
     */
    int currentLevel;
    /**
     * When false, the info screen does not auto-scroll. Only the high score view clears it.
     */
    boolean infoMode = true;
    /**
     * soundEnabled mirrors record 3 being 0. pendingResume is set when a running game is saved, so
     * that startApp resumes it.
     */
    boolean soundEnabled = true,resumed = false,pendingResume = false;
    /**
     * Reassigned by every record helper, each of which opens and closes the store itself.
     */
    public RecordStore recordStore;
    Command okCommand = new Command("Ok", Command.OK, 2);
    Command backCommand = new Command("Back", Command.BACK, 1);
    Command selectCommand = new Command("Select", Command.OK, 1);
    /**
     * Label-less BACK command that the info screen gets next to Ok.
     */
    Command emptyCommand = new Command("", Command.BACK, 1);
    Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /**
     * Guards game launches in commandAction. setGameMode(2) sets it back to false once the loader
     * has been started.
     */
    boolean inGame = false;
    Player startPlayer,endPlayer;
    boolean hasSavedGame = false;
    ScrollTextCanvas infoScreen;
    /**
     * Record id of the setting chosen in the settings list: 3 plus its index.
     */
    byte settingRecordId;

/**
 * Starts start.mid for trackId 0 or end.mid for 1, unless that player is already started, and
 * calls stopMusic first. Any other id does nothing, and every error is swallowed so sound problems
 * never reach the caller.
 */
public final void playMusic(int trackId) {
try {
    if (soundEnabled) {
        switch (trackId) {
            case 0:
                if (startPlayer.getState() != Player.STARTED) {
                    stopMusic();
                    if (startPlayer == null) {
                        startPlayer = Manager.createPlayer(getClass().getResourceAsStream("/start.mid"), "audio/midi");
                    }
                    if (startPlayer != null) {
                        startPlayer.start();
                    }
                }
                break;
            case 1:
                if (endPlayer.getState() != Player.STARTED) {
                    stopMusic();
                    if (endPlayer == null) {
                        endPlayer = Manager.createPlayer(getClass().getResourceAsStream("/end.mid"), "audio/midi");
                    }
                    if (endPlayer != null) {
                        endPlayer.start();
                    }
                }
                break;
        }
    }
} catch (Throwable t) {}
}


/**
 * Frees each player that is not in the REALIZED state. Deallocating a started player stops it
 * first, so this silences whichever track is playing.
 */
public final void stopMusic(){
    if(endPlayer.getState() != Player.REALIZED){
        endPlayer.deallocate();
    }
    if(startPlayer.getState() != Player.REALIZED){
        startPlayer.deallocate();
    }
}


    /**
     * Called at launch and again after each pauseApp, so the menu, info, loading and welcome
     * screens are rebuilt every time. Only the game canvas field carries over.
     */
    protected final void startApp() {
        try {
            // opening and reading record store
            recordStore = RecordStore.openRecordStore("Mr420", true);
            // The record count shows whether the store is new. The store is closed straight away
            // because every helper reopens it.
            int noOfRecords = recordStore.getNumRecords();
            recordStore.closeRecordStore();
            if (noOfRecords <= 0) { // no records yet: create the defaults
                // Appending to an empty store gives ids 1 to 5 in this order, which every later
                // read by id relies on. Records 2 to 4 hold the high score, the sound choice (0
                // means on) and a value that is read but not used.
                byte[] otherArr = {0};
                saveString("1", 1, true);  // record 1: highest level
                saveString("0", 2, true);
                saveString("0", 3, true);
                saveString("0", 4, true);
                // Record 5 holds the saved game; a single byte means no game is saved.
                saveRecord(otherArr, 5, true);
            }

            // readString returns an empty string on failure, and the resulting parse error jumps
            // to the catch, skipping the rest of this setup.
            currentLevel = Integer.parseInt(readString(1));

            menuScreen = new ScrollableMenu("", this);
            infoScreen = new ScrollTextCanvas("", this);

            display = Display.getDisplay(this);
            loadingScreen = new LoadingCanvas(this);

            // Record 3 holds the index picked in the Sound list, so 0 (On) enables sound.
            soundEnabled = (Integer.parseInt(readString(3)) == 0);
            Integer.parseInt(readString(4));
            menuScreen.setCommandListener(this);
            infoScreen.setCommandListener(this);

            
            welcomeScreen = new WelcomeCanvas(this);
            display.setCurrent(welcomeScreen);  // display at first
        } catch (Exception exc) {
        }
        try{                 // try to load the audio clips
            // An audio failure here is swallowed and leaves the screens set up above in place.
            startPlayer = Manager.createPlayer(getClass().getResourceAsStream("/start.mid"),"audio/midi");
            endPlayer = Manager.createPlayer(getClass().getResourceAsStream("/end.mid"),"audio/midi");
        } catch(Throwable th){}

        try {
            // Set by pauseApp when it saved a running game. The loader then replaces the welcome
            // screen with the restored game.
            if (pendingResume) {// game needs to be resumed
                pendingResume = false;
                resumed = true;
                // The level is byte 37 of the saved state, where saveState keeps it; the rest of
                // the state is left to the game canvas.
                currentLevel = readBytes(5)[37];
                setGameMode(2);   // set to game mode
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a game that is currently on screen is saved. Its state goes to record 5, and
     * pendingResume makes the next startApp restore it.
     */
    protected final void pauseApp() {
        if (display.getCurrent() == gameScreen) {
            pendingResume = true;
            saveRecord(gameScreen.saveState(), 5, false);
        }
    }

    /**
     * Shows a warning alert with no timeout. destroyApp treats this alert being current the same
     * as the game being current when it decides whether to save.
     */
    public final void showAlert(String Message) {
        alert = new Alert("Message", Message, null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }


    /**
     * Keeps the best level and score in records 1 and 2, then saves an unfinished game that is
     * showing, or sits behind the alert, into record 5. A parse error on a stored value skips the
     * record updates but not the game save.
     */
    protected final void destroyApp(boolean unconditional) {
        try { // store highest level no.
            if (currentLevel > Integer.parseInt(readString(1))) {
                saveString(String.valueOf(currentLevel), 1, false);
            }
            // store highest score.
            if (CardGameCanvas.ysScore > Integer.parseInt(readString(2))) {
                saveString(String.valueOf(CardGameCanvas.ysScore), 2, false);
            }
        } catch (Exception e) {
        }

        if (gameScreen != null) {
            if (!gameScreen.gameFinished && (display.getCurrent() == gameScreen || display.getCurrent() == alert)) {
                pendingResume = true;
                saveRecord(gameScreen.saveState(), 5, false);
            }
        }
    }


    /**
     * destroyApp must run first, because the platform does not call destroyApp after a MIDlet
     * announces its own exit through notifyDestroyed.
     */
    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Mode 1 shows the main menu with its first item selected. Mode 2 resets the session score,
     * rereads the sound setting and starts or wakes the loader, which reads currentLevel, so
     * callers set the level beforehand. Other values do nothing.
     */
    public final void setGameMode(int gameMode) {
        if (gameMode == 1) {  // menu mode
            try {
                menuState = 1;
                menuScreen.setSelectedIndex(0, true);
                rebuildMenu();
            } catch (Exception e) {}
        }
        if (gameMode == 2) {  // game mode
            // The score is static and shared with the game canvas. destroyApp and the High Score
            // page compare it with record 2.
            CardGameCanvas.ysScore = 0;
            soundEnabled = (Integer.parseInt(readString(3)) == 0);
            Integer.parseInt(readString(4));
            // start the loading threads
            loadingScreen.startThreads();
            inGame = false;
        }
    }

    /**
     * Empties the shared list, refills it for menuState and swaps commands so only the main menu
     * offers Exit while submenus offer Back, then shows it. Item order must match the index
     * switches in commandAction.
     */
    public final void rebuildMenu() {
        clearMenu();
        if (menuState == 1) {
            menuScreen.setTitle("Menu");
            try {   // main menu
                byte[] savedGame = readBytes(5);
                // A one-byte record 5 marks that there is no saved game, so Resume is listed only
                // for a longer record. commandAction shifts indexes by one when Resume is absent.
                if (savedGame.length > 1) {  // if saved game
                    menuScreen.addItemWithImage("Resume", null);
                }
                menuScreen.addItemWithImage("New Game", null);
                menuScreen.addItemWithImage("Levels", null);
                menuScreen.addItemWithImage("Info", null);
                menuScreen.addItemWithImage("Sound", null);
            } catch (Exception e) {}
            menuScreen.removeCommand(backCommand);
            menuScreen.addCommand(selectCommand);
            menuScreen.addCommand(exitCommand);
        }
        if (menuState == 2) {   // no of levels
            menuScreen.setTitle("Levels");
            // Five fixed levels. List index i becomes level i + 1 in commandAction.
            for (int level = 1; level <= 5; level++) {
                menuScreen.addItemWithImage("Level  " + level, null);
            }
            menuScreen.addCommand(selectCommand);
            menuScreen.removeCommand(exitCommand);
            menuScreen.addCommand(backCommand);
        }
        if (menuState == 3) // info menu
        {
            menuScreen.setTitle("Info");
            try {
                menuScreen.addItemWithImage("High Score", null);
                menuScreen.addItemWithImage("Help", null);
                menuScreen.addItemWithImage("About Us", null);
                menuScreen.addItemWithImage("Disclaimer", null);
            } catch (Exception e) {}
            menuScreen.removeCommand(exitCommand);
            menuScreen.addCommand(selectCommand);
            menuScreen.addCommand(backCommand);
        }
        if (menuState == 4) // settings screen
        {
            menuScreen.setTitle("Settings");
            try {
                menuScreen.addItemWithImage("Sound", null);
            } catch (Exception e) {}
            menuScreen.removeCommand(exitCommand);
            menuScreen.addCommand(selectCommand);
            menuScreen.addCommand(backCommand);
        }
        if (menuState == 5) {
            menuScreen.setTitle("Sound");
            try {
                menuScreen.addItemWithImage("On", null);
                menuScreen.addItemWithImage("Off", null);
            } catch (Exception e) {}

            menuScreen.addCommand(selectCommand);
            menuScreen.addCommand(backCommand);
            menuScreen.removeCommand(exitCommand);

        }
        if (menuState == 6) {  // help screen
            menuScreen.setTitle("Help");
            try {
                menuScreen.addItemWithImage("How To Play", null);
                menuScreen.addItemWithImage("Rules", null);
                menuScreen.addItemWithImage("Scoring Criteria", null);
            } catch (Exception e) {}
            menuScreen.addCommand(selectCommand);
            menuScreen.addCommand(backCommand);
            menuScreen.removeCommand(exitCommand);
        }
        display.setCurrent(menuScreen);
    }



    /**
     * Removing index 0 once per item empties the list, because each removal shifts the remaining
     * items down. The count is read once, before the loop, for the same reason.
     */
    public final void clearMenu() {
        int itemCount = menuScreen.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            menuScreen.removeItem(0);
        }
    }

    /**
     * Animated wait screen whose two threads share one synchronized run. One repaints the bar; the
     * other builds or reloads the game canvas and shows it. Then both wait until startThreads
     * wakes them for the next game.
     */
    public final class LoadingCanvas extends Canvas implements Runnable {

        int width, height;
        /**
         * Horizontal margin chosen so the bar width, width minus barOffset, is a whole number of
         * 10-pixel cells.
         */
        int barOffset;
        /**
         * Index of the left cell of the two-cell block, moving back and forth between 0 and
         * frameLimit.
         */
        int frame;
        int frameLimit;
        /**
         * True once the game is shown. Both threads then wait with no timeout until startThreads
         * clears it.
         */
        boolean waiting;
        boolean forward;
        MainClass owner;
        Thread animThread, loadThread;

        public LoadingCanvas(MainClass owner) {
            width = getWidth();
            height = getHeight();
            waiting = false;
            forward = true;
            this.owner = owner;
            if (width >= 100) {
                barOffset = 20;
            } else {
                barOffset = 10;
            }
            // For width 176, 20 + 6 = 26, leaving a 150-pixel bar of 15 cells. For width 96, 10 +
            // 6 = 16, leaving 80 pixels.
            barOffset = barOffset + width % 10;
            // Last start cell where the two-cell block still fits. Width 176 gives 150 / 10 - 2 =
            // 13, so the block covers cells 13 and 14, the last of the 15.
            frameLimit = ((width - barOffset) / 10) - 2;
        }

        /**
         * The menu's Select and Exit are removed while loading. rebuildMenu adds them back.
         */
        public final void showNotify() {
            owner.menuScreen.removeCommand(selectCommand);
            owner.menuScreen.removeCommand(exitCommand);
        }

        public final void paint(Graphics g) {
            int startX = barOffset / 2;
            int startY = height / 2;
            g.setColor(65, 89, 189);
            g.fillRect(0, 0, width, height);
            g.setColor(255, 255, 255);
            g.drawRect(startX - 10, (height / 2 - 20), width - 10, 60);
            g.drawString("Please Wait...", startX, startY + 15, Graphics.TOP | Graphics.LEFT);
            g.drawRect(startX, startY, width - barOffset, 10);
            g.setColor(255, 255, 255);
            for (int i = frame; i <= frame + 1; i++) {
                g.fillRect(startX + i * 10, startY, 10, 10);
            }
            // Each paint moves the block one cell and reverses direction at either end of the bar.
            if (frame == frameLimit) {
                forward = false;
            } else if (frame == 0) {
                forward = true;
            }
            if (forward) {
                frame++;
            } else {
                frame--;
            }
        }

        /**
         * Both threads enter here and tell their role apart by comparing themselves with
         * animThread and loadThread. wait() releases the monitor, so the two threads and
         * startThreads take turns.
         */
        public final synchronized void run() {
            Thread currentThread = Thread.currentThread();
            if (currentThread == animThread) {
                while (currentThread == animThread) {
                    try {
                        if (!waiting) {
                            // While loading, this gives about ten repaints a second. Once waiting
                            // is set, the thread blocks until it is notified.
                            wait(100);
                        } else {
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                    repaint();
                }
            } else if (loadThread == currentThread) {
                while (loadThread == currentThread) {
                    try {
                        if (!waiting) {
                            wait(500); // wait for other things to complete

                            // After the timed wait the monitor is held again, so startThreads
                            // cannot change waiting while the game is built below.
                            if (gameScreen == null) {
                                // The first game creates the canvas at currentLevel. Later games
                                // reuse it through loadState.
                                gameScreen = new CardGameCanvas(owner, owner.currentLevel);
                            } else {
                                gameScreen.loadState(owner.currentLevel); // reuse the existing game canvas
                            }
                            display.setCurrent(gameScreen); // the new canvas becomes current
                            // Setting waiting before wait() also makes the animation thread block
                            // after its next wakeup.
                            waiting = true;
                            frame = 0;
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        // first call starts the animation and loading threads, later calls wake them up
        public final synchronized void startThreads() {
            if (animThread == null) {
                animThread = new Thread(this);
                // MAX_PRIORITY - 3 is 7, which is above NORM_PRIORITY.
                animThread.setPriority(Thread.MAX_PRIORITY - 3);
                animThread.start();
                loadThread = new Thread(this);
                loadThread.start();
            } else {
                // Wakes both parked threads. They cannot resume until this synchronized method
                // returns, and by then waiting is already false, so the loader runs once more.
                this.notifyAll();
            }
            waiting = false;
            frame = 0;
        }
    }


    /**
     * Handles commands from the menu, info and game screens in three steps: it forwards non-list
     * commands to the sending screen as soft-key presses, acts on a selection according to
     * menuState, then handles Back, Exit and Ok. One command can match more than one step; for
     * example, selectCommand is both forwarded and treated as a selection.
     */
    public final void commandAction(Command c, Displayable d) {
        // As on the handset, a command on a soft key also reaches the canvas as that key's code:
        // -21 under BACK, EXIT and CANCEL commands, -22 under the others.
        if (c != List.SELECT_COMMAND) {
            int type = c.getCommandType();
            int softKey = (type == Command.BACK || type == Command.EXIT || type == Command.CANCEL) ? -21 : -22;
            if (d == menuScreen) {
                menuScreen.keyPressed(softKey);
            } else if (d == infoScreen) {
                infoScreen.keyPressed(softKey);
            } else if (d == gameScreen) {
                gameScreen.keyPressed(softKey);
            }
        }
        // process the option chosen on the current screen
        if (c == List.SELECT_COMMAND || c == selectCommand) {
            // The index is read from the menu list even when the command came from another screen.
            int selectedOption = menuScreen.getSelectedIndex();
            byte[] savedGame;// record 5 tells whether Resume is listed
            switch (menuState) {
                case 1:// menu option screen for selecting new game,resume, etc.
                    savedGame = readBytes(5);

                    if (savedGame.length <= 1) {// no saved game, so Resume is not listed

                        // Without Resume, the list starts at New Game, so the index is shifted to
                        // keep the case numbers fixed: index 0 becomes 1 (New Game) and 3 becomes
                        // 4 (Sound).
                        selectedOption = selectedOption + 1;
                    }
                    switch (selectedOption) {
                        case 0: // Resume
                            if (!hasSavedGame && !inGame) {
                                inGame = true;
                                display.setCurrent(loadingScreen);
                                resumed = true;
                                // Resume takes the level from byte 37 of the saved state in
                                // record 5.
                                currentLevel = readBytes(5)[37];
                                setGameMode(2);
                            }
                            break;
                        case 1: // New Game
                            if (!inGame) {
                                inGame = true;
                                display.setCurrent(loadingScreen);
                                // Overwriting record 5 with one byte discards any saved game, so
                                // the next menu shows no Resume.
                                byte[] zeroState = {0};
                                saveRecord(zeroState, 5, false);
                                currentLevel = 1;
                                setGameMode(2);
                            }
                            break;
                        case 2: // Levels
                            menuState = 2;
                            menuScreen.setSelectedIndex(0, true);
                            rebuildMenu();
                            break;
                        case 3: // Info
                            menuState = 3;
                            menuScreen.setSelectedIndex(0, true);
                            rebuildMenu();
                            break;
                        case 4: // Sound
                            // Sound in the main menu jumps straight to the On/Off list (state 5).
                            menuState = 5;
                            menuScreen.setSelectedIndex(0, true);
                            rebuildMenu();
                            break;
                        default:
                            break;
                    }
                    break;


                case 2:// level chosen
                    if (!inGame) {
                        inGame = true;
                        display.setCurrent(loadingScreen);
                        // List index 0 to 4 maps to level 1 to 5.
                        currentLevel = selectedOption + 1;
                        byte[] zeroState = {0}; // clear the saved game
                        saveRecord(zeroState, 5, false);
                        setGameMode(2);
                    }
                    break;

                case 3://option in info,help, etc.
                    switch (selectedOption) {
                        case 0:// high score
                            // The high score page does not auto-scroll; the other info pages do.
                            infoMode = false;
                            // Shows the larger of the stored best and this session's score, since
                            // destroyApp saves the session score only on exit.
                            int highScore = Integer.parseInt(readString(2));
                            if (CardGameCanvas.ysScore > highScore) {
                                highScore = CardGameCanvas.ysScore;
                            }
                            infoScreen.setTitle("High Score");
                            infoScreen.setText("" + highScore);
                            display.setCurrent(infoScreen);
                            break;
                        case 1:// help
                            infoMode = true;
                            menuState = 6;
                            menuScreen.setSelectedIndex(0, true);
                            rebuildMenu();
                            break;
                        case 2:// about us
                            infoMode = true;
                            infoScreen.setTitle("About Us");
                            infoScreen.setText("Copyright 2007. Example Game Studio.");
                            display.setCurrent(infoScreen);
                            break;
                        case 3: // disclaimer
                            infoMode = true;
                            infoScreen.setTitle("Disclaimer");

                            infoScreen.setText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
                            display.setCurrent(infoScreen);
                            break;
                        default:
                            break;
                    }
                    // Whatever item was chosen, the info screen gets Ok plus the unlabeled back
                    // command. Ok is handled in the okCommand branch below.
                    infoScreen.addCommand(emptyCommand);
                    infoScreen.addCommand(okCommand);
                    infoScreen.removeCommand(backCommand);
                    infoScreen.removeCommand(selectCommand);
                    break;
                case 4:// opt in settings, sound,etc.
                    // Only Sound is listed in settings, so this is record 3.
                    settingRecordId = (byte) (3 + selectedOption);
                    menuState = 5;
                    rebuildMenu();
                    // The list is refilled first, then the stored choice is preselected: a record
                    // value of 0 highlights On and 1 highlights Off.
                    menuScreen.setSelectedIndex(Integer.parseInt(readString(settingRecordId)), true);
                    break;
                case 5: // sound
                    // The index is stored as is, 0 for On and 1 for Off, which is why soundEnabled
                    // tests for 0.
                    saveString(String.valueOf(selectedOption), 3, false);
                    menuState = 1;
                    soundEnabled = (Integer.parseInt(readString(3)) == 0);
                    menuScreen.setSelectedIndex(0, true);
                    rebuildMenu();
                    break;
                case 6: // help topics
                    // menuState stays 6 here, so Ok on the text screen returns to this help list.
                    if (selectedOption == 0) {
                        infoScreen.setTitle("How To Play");
                        infoScreen.setText("   This game is based on a very popular card game- BLUFF, that is 420. You and your opponent are given equal number of cards. A move is made  by both to fool each other and get rid of their pile of cards. \n\n To Pick the card, use left/right or 4/6 keys & then press 'Pick' button or 5 key. To show, press 'Options' & then 'Show'. To announce the card, select by up/down or 2/8 key & then press Ok.  To edit your choice of cards, press 'Back'. To doubt on the opponent's chance, press options & select 'Doubt'. To see all the cards, press options & then 'Show All'.  If you want say pass, press options & select 'Pass'. ");
                        display.setCurrent(infoScreen);
                    } else if (selectedOption == 1) {
                        infoScreen.setTitle("Rules");
                        infoScreen.setText("\n 1)  The player begins the game & is free to show any card. He cannot pick more than 8 cards at one time.\n\n 2)  If it is the turn of, say card 'king', then only 'king' cards can be showed by both the player & opponent. In case, both the players say 'Pass', then player with next turn can show any card.\n\n 3)  In each turn the player has 3 options- to 'Show' cards, say 'Pass' or 'Doubt' the opponent's cards.\n\n 4)  If both the players say 'Pass' the cards on desk will be removed. Turn will go to the opponent of the one who said 'Pass' last.\n\n 5)  On 'Doubt', the loser has to pick the cards on desk & he loses his turn. The winner can now play any cards.\n\n 6) \tIf the opponent says 'Pass' the player cannot 'doubt'.\n\n 7)  On picking the card, player has 2 options- 'Show' to present the cards on desk or  'Back' option to change his choice of cards.\n\n 8)  The person who finishes his cards first is the winner.");
                        display.setCurrent(infoScreen);
                    } else if (selectedOption == 2) {
                        infoScreen.setTitle("Scoring Criteria");
                        infoScreen.setText("   In this game, the person who finishes his cards first, is the winner. This game has 5 Levels. If you win in Level 1, you get 5000 points. If opponent wins in next level, he wins 5000 points. The player, who wins in more levels, ultimately wins the game. If both players win at equal number of Levels, it is a tie. If you lose 3 Levels constantly you lose the game. At every Level, the game will become more complicated as the number of cards also increase. The person who finishes his cards first is the winner. ");
                        display.setCurrent(infoScreen);
                    }
                    break;
                default:
                    break;
            }
        }
        if (c == backCommand) {
            // Back from the sound list goes to the main menu, from help topics to the info menu,
            // and from anything else to the main menu.
            if (menuState == 5) {
                menuState = 1;
            } else if (menuState == 6) {
                menuState = 3;
            } else {
                menuState = 1;
            }
            menuScreen.setSelectedIndex(0, true);
            rebuildMenu();
        }
        if (c == exitCommand) {
            try {
                if (hasSavedGame) {
                    // Exit takes effect only when the menu screen's exitRequested flag is set. The
                    // soft-key code forwarded above reaches the menu before this check.
                    if (menuScreen.exitRequested) {
                        exitApp();
                    }
                } else {
                    if (menuScreen.exitRequested) {
                        exitApp();
                    }
                }
            } catch (Exception e) {
                System.out.println("ERROR IN  CommandAction MC " + e);
            }
        }
        if (c == okCommand) {
            // Ok keeps states 3 and 6, so a text page returns to the info or help list it came
            // from. State 5 and any other state return to the main menu.
            if (menuState == 5) {
                menuState = 1;
            } else if (menuState == 6) {
                menuState = 6;
            } else if (menuState == 3) {
                menuState = 3;
            } else {
                menuState = 1;
            }
            menuScreen.setSelectedIndex(0, true);
            rebuildMenu();
        }
    }

    /**
     * addNew appends a record and ignores recordId; otherwise that record is overwritten.
     * Failures are swallowed.
     */
    final void saveRecord(byte[] b, int recordId, boolean addNew) {
        try {
            recordStore = RecordStore.openRecordStore("Mr420", true);
            if (addNew) {
                recordStore.addRecord(b, 0, b.length);
            } else {
                // setRecord needs the id to exist already. On a fresh store, startApp has created
                // ids 1 to 5 before any overwrite.
                recordStore.setRecord(recordId, b, 0, b.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the whole record, or null when the store or record cannot be read. Callers check its
     * length or read byte 37 directly.
     */
    public final byte[] readBytes(int recordId) {
        byte[] bt = null;
        try {
            // Opening with create set to false makes a missing store an error instead of creating
            // an empty one.
            recordStore = RecordStore.openRecordStore("Mr420", false);
            bt = recordStore.getRecord(recordId);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        // returns null on failure
        }
        return bt;
    }

    /**
     * Stores str in writeUTF form, a two-byte length followed by the modified UTF-8 bytes, so "1"
     * becomes three bytes that readString decodes. addNew and recordId behave as in saveRecord,
     * and any error is dropped.
     */
    final void saveString(String str, int recordId, boolean addNew) {
        byte[] rec;
        ByteArrayOutputStream bout;
        DataOutputStream dout;
        try {
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            dout.writeUTF(str);
            dout.flush();
            rec = bout.toByteArray();
            recordStore = RecordStore.openRecordStore("Mr420", true);
            if (addNew) {
                recordStore.addRecord(rec, 0, rec.length);
            } else {
                recordStore.setRecord(recordId, rec, 0, rec.length);
            }
            dout.flush();
            dout.close();
            bout.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads a record written by saveString and returns its string, or the empty string when the
     * store, record or encoding cannot be read. Callers that parse the result as a number then get
     * a NumberFormatException.
     */
    final String readString(int recordId) {
        String msg = "";
        byte[] recData = new byte[0];
        try {
            recordStore = RecordStore.openRecordStore("Mr420", false);
            recData = recordStore.getRecord(recordId);
            ByteArrayInputStream bin =
                    new ByteArrayInputStream(recData);
            DataInputStream din = new DataInputStream(bin);
            msg = din.readUTF();
            din.close();
            bin.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
 // error while fetching data
        }
        return msg;
    }
}

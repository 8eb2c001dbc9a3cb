/*
 * Runs a two-player claim-and-doubt card game on a MIDP canvas: the player and the device opponent
 * (called the mobile in screen text) lay cards face down while naming a rank, and either side may
 * doubt the last claim. Cards are strings kept in five Vectors: both hands, the face-down pile,
 * the last claim and the player's selection; recountCards rebuilds the per-rank counts after
 * moves. keyPressed sets state flags and requests repaints, and paint reads them and, on the
 * mobile's turn, drives evaluateDoubt and computerTurn. A short thread in run repaints while
 * drawAnimation steps animStep through frames, and saveState and loadState share one byte layout.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that each card move can start a new Thread on this canvas. run then
 * repaints a few frames and waits on this object's monitor between them, and showNotify can wake
 * it early with notifyAll.
 */
final class CardGameCanvas extends Canvas implements Runnable {
    /**
     * The object whose playMusic, showAlert, saveRecord, readBytes, pauseApp, setGameMode and
     * exitApp methods and resumed, currentLevel, hasSavedGame and gameScreen fields this canvas
     * uses. The constructor also registers it as the command listener.
     */
    private MainClass midlet;
    private Random random;
    private Image backImage; //first_back
    private Image kingImage; //king
    private Image queenImage; //Queen
    private Image jackImage; //jack
    /**
     * Frame countdown for run. It is set to 5 when a thread starts, and the pass that finds it at
     * 0 ends the animation.
     */
    private byte runCounter;
    /**
     * Suit images indexed by suit - 1, so card 307 (suit 3) uses slot 2. The Selected variant is
     * drawn only on the last visible card of the hand, at its lower right.
     */
    private Image[] suitIcons = new Image[4];
    private Image[] suitIconsSelected = new Image[4];
    /**
     * Drawn in the middle of the last visible card when its rank is 1..10. Ranks 11, 12 and 13 use
     * the jack, queen and king images instead.
     */
    private Image[] cardBackIcons = new Image[4];
    /**
     * Rank images indexed by rank - 1 (0..12). paintHand uses the red set for suits 1 and 2 and
     * the black set for suits 3 and 4, while drawTopCard and drawCardGroups use only the red set.
     */
    private Image[] blackCards = new Image[13];
    private Image[] blackCardsSelected = new Image[13];
    private Image[] redCards = new Image[13];
    private Image[] redCardsSelected = new Image[13];
    /**
     * The animation thread most recently created. run keeps looping while this field still refers
     * to the running thread, and clears it on the last frame.
     */
    private Thread gameThread;
    private Image coverImage; //01
    /**
     * Current frame of drawAnimation. Sequences start at 1, 11, 21 or 31, and each drawn frame
     * adds 1, so a value past the end of a sequence matches no case and draws nothing.
     */
    private byte animStep = 1;
    /**
     * Index in myCards of the first card drawn. paintHand keeps it at most size - 9 when the hand
     * has 9 or more cards.
     */
    private byte handScroll = 0;
    /**
     * Cursor column inside the visible window, 0..8. The card picked is myCards at handScroll +
     * cursorPos, so with handScroll 2 and cursor 3 it is index 5.
     */
    private byte cursorPos = 0;
    /**
     * Countdown used only while dealing. dealCards sets it to 26 for each player, so the starting
     * value here is never used for a deal.
     */
    private byte remainingCards = 5;
    /**
     * Turns counted since each side's last pass. When a counter reaches 2, the matching
     * passed-recently flag is cleared.
     */
    private byte turnsSincePlayerPass = 0;
    private byte turnsSinceMobilePass = 0;
    /**
     * Highlighted menu row: 0 Show All, 1 Pass or Show, 2 Doubt, 3 Pause, 4 Cancel. Up and Down
     * wrap it between 0 and 4.
     */
    public byte menuIndex = 0;
    /**
     * Scores shared by all instances of the class. A round win adds 5000, and a score of exactly
     * 15000 ends the game. Saves keep them in thousands, so 5000 is stored as 5.
     */
    public static int ysScore = 0;
    public static int msScore = 0;
    /**
     * Rank the player names for a claim, 1..13, shown as A for 1 and J, Q, K for 11..13. It is set
     * to 1 after the player's claim or pass. computerTurn sets it to the rank the mobile declares,
     * so the chooser then opens on that rank.
     */
    private byte selectedRank = 1;
    /**
     * Counts claims since the last reset. chooseAiRisk adds 1 on each call. returnCards and
     * free-choice plays set it back to 1, and turn 1 lets the next claim name any rank.
     */
    private byte turnNumber = 1;
    /**
     * Count and rank of the player's most recent claim. evaluateDoubt tests them, and computerTurn
     * follows lastPlayedRank when it is not 0.
     */
    private byte lastPlayedCount = 0;
    private byte lastPlayedRank = 0;
    /**
     * Base limit in evaluateDoubt. A claim of more cards than the limit, minus the mobile's own
     * cards of that rank, makes the mobile doubt.
     */
    private byte threshold = 4;
    /**
     * Round number, starting at the level passed to the constructor. It raises the extra cards
     * dealt and the doubt limits, and reaching level 5 ends the game at that round's end.
     */
    private byte level = 1;
    /**
     * Number of cards in selectedCards. Picking stops at 8.
     */
    private byte selectedCount = 0;
    /**
     * Number of hand cards drawn, at most 9. paintHand sets it, and drawCursor reads it to widen
     * the box of the last visible card.
     */
    byte visibleCount = 0;
    /**
     * Per-rank counts, indexed rank - 1, rebuilt from the hands by recountCards. Code that changes
     * a hand must call recountCards before reading these again.
     */
    private byte[] opponentRankCounts = new byte[13];
    private byte[] myRankCounts = new byte[13];
    /**
     * Filled once per deal with a nonzero value for each rank the mobile was dealt. computerTurn
     * only tests an entry against zero.
     */
    private byte[] rankReserve = new byte[13];
    /**
     * The mobile's per-rank counts as taken at the first claim after a reset. evaluateDoubt uses
     * them in place of the live counts.
     */
    private byte[] doubtRankCounts = new byte[13];
    /**
     * Results of analyzeRanks: the mobile's most held rank and its two least held nonzero ranks,
     * each 1..13, with 0 meaning none was found.
     */
    private byte mostHeldRank = 1;
    private byte leastHeldRank = 1;
    private byte nextLeastHeldRank = 1;
    /**
     * Rank the mobile last claimed. It is 0 after the mobile passes, and the player must then
     * follow lastTurnRank instead.
     */
    private byte declaredRank = 0;
    /**
     * Rank of the player's last accepted claim. It is the rank to follow when declaredRank is 0.
     */
    private byte lastTurnRank = 0;
    /**
     * Number of cards the mobile lays in its current claim, shown in the counter box next to the
     * large card.
     */
    private byte playCount = 1;
    /**
     * Slots 1..13 hold the mobile's count for each rank, so a slot index is the rank itself.
     * analyzeRanks rewrites it on every call.
     */
    private byte[] rankTally = new byte[14];
    /**
     * myCards is the player's hand and opponentCards the mobile's. Each entry is a suit*100+rank
     * string such as "312", and moving a card adds it to one Vector and removes it from another.
     */
    private Vector myCards = new Vector(26);
    private Vector opponentCards = new Vector(26);
    /**
     * Cards the player has picked for the claim being built. Keys -21 and 21 in the rank chooser
     * put them back into myCards.
     */
    private Vector selectedCards = new Vector();
    /**
     * Face-down pile built up by both sides. The loser of a doubt takes it through returnCards,
     * and it is emptied when both sides have passed recently.
     */
    private Vector playedCards = new Vector();
    /**
     * Cards of the latest claim only, from either the player or the mobile. Doubts are judged
     * against these cards.
     */
    private Vector shownCards = new Vector();
    /**
     * Screens on the player's turn: menuOpen shows the option menu, rankTableOpen shows the table
     * of per-rank counts, and selectingCards shows the rank chooser for the picked cards.
     */
    private boolean menuOpen = false;
    private boolean rankTableOpen = false;
    private boolean selectingCards = false;
    /**
     * Set when the player doubts a claim and the first revealed card has the declared rank.
     * computerTurn then lets the mobile name any rank.
     */
    private boolean aiDoubtFlag = false;
    /**
     * Set when the game ends, both on the game-over screen and in hideNotify after it.
     */
    public boolean gameFinished = false;
    /**
     * Set by evaluateDoubt when the mobile doubts and a claimed card differs from the named rank,
     * so the doubt succeeds.
     */
    private boolean doubtActive = false;
    /**
     * Set when a doubt goes against the mobile. The player's next claim is then accepted with any
     * rank, and the fire key after a doubt result keeps the turn with the player.
     */
    private boolean challengeFlag = false;
    /**
     * Set by chooseAiRisk or evaluateDoubt when the mobile decides to doubt. In computerTurn,
     * riskFlag without doubtActive means the mobile's doubt failed, so it loses its turn.
     */
    private boolean riskFlag = false;
    /**
     * True while it is the mobile's turn. paint then runs the mobile's phases, and only the select
     * keys act.
     */
    private boolean waitingForTurn = false;
    /**
     * Enables the Doubt menu item, together with refreshNeeded being false. It is set whenever the
     * turn returns to the player.
     */
    private boolean showCardsFlag = false;
    /**
     * Result of the claim rule check in keyPressed. It is cleared once the claim is laid.
     */
    private boolean playAccepted = false;
    /**
     * Blocks the Doubt item while set. Picking a card, a mobile pass, a failed mobile doubt, or
     * the pile going to the mobile set it, among others.
     */
    private boolean refreshNeeded = false;
    /**
     * Phases of the mobile's turn: doubtShown while the mobile's doubt is on screen,
     * waitingForDoubt once the doubt check of the player's claim is done, and computerSaying while
     * the mobile's claim or pass is on screen.
     */
    private boolean doubtShown = false;
    /**
     * Set while the result of the player's doubt is on screen. The next fire key clears it and
     * decides whose turn follows.
     */
    private boolean animating = false;
    private boolean waitingForDoubt = false;
    private boolean computerSaying = false;
    /**
     * When both flags are set, each side has passed within its last two counted turns. The pile is
     * then cleared, and the next claim may name any rank.
     */
    private boolean playerPassedRecently = false;
    private boolean mobilePassedRecently = false;
    /**
     * Set when the player passes and cleared when the mobile's claim is acknowledged. It is saved
     * and restored with the other flags.
     */
    private boolean levelFlag = false;
    private boolean computerPassed = false;
    /**
     * Set when the mobile passed on its last turn. Cancelling the rank chooser then sets
     * refreshNeeded, so Doubt stays unavailable.
     */
    private boolean mobilePassedLastTurn = false;
    /**
     * Chosen by chooseAiRisk. True means the mobile lays cards of the rank it names; false means
     * it lays cards of its least held ranks instead.
     */
    private boolean aiFreeChoice = true;
    /**
     * gameOver is set when a score reaches 15000 or level 5 ends. roundOver is set when a hand
     * empties, and while it holds, keys only continue, pause or leave.
     */
    private boolean gameOver = false;
    /**
     * Set by pickCard so that drawCursor pulls the cursor back one column after the hand shrinks.
     */
    private boolean cursorMoved = false;
    private boolean roundOver = false;
    /**
     * True while an animation thread runs. paint then clips to the top area and draws only the
     * next frame there.
     */
    private boolean animated = false;
    /**
     * Requests the 31..35 slide for the mobile's next claim. paint starts it once and clears the
     * flag.
     */
    private boolean drawPending = false;
    /**
     * Loaded when first needed in paint and set to null at the end of every paint, so each paint
     * that needs them loads them again.
     */
    private Image showAllImage;
    private Image optionImage;
    private Image imageOverlay;
    /**
     * Soft-key commands. paint removes all three before adding the ones for the current screen.
     */
    Command pickCommand   = new Command("Pick", Command.OK, 2);
    Command optionsCommand = new Command("Options",    Command.BACK, 1);
    Command okCommand   = new Command("Ok",    Command.OK, 1);

    /**
     * Loads every image first, then sets the listener and the random source before calling
     * loadState, because a fresh game deals from random. Image.createImage throws IOException for
     * a missing resource; the catch ends the loading, so every image not yet loaded stays null.
     */
    public CardGameCanvas(MainClass midlet, int startLevel) {
        try {
            backImage = Image.createImage("/first_back.png");
            kingImage = Image.createImage("/king.png");
            queenImage = Image.createImage("/QUEEN.png");
            jackImage = Image.createImage("/jack.png");
            coverImage = Image.createImage("/01.png");
            // Files are numbered 1..13 while array slots run 0..12, so slot i holds file i + 1.
            for(byte index = 0; index < 13; index++) {
                blackCards[index] = Image.createImage("/sb" + (index + 1) + ".png");
                redCards[index] = Image.createImage("/sr" + (index + 1) + ".png");
                blackCardsSelected[index] = Image.createImage("/sbR" + (index + 1) + ".png");
                redCardsSelected[index] = Image.createImage("/srR" + (index + 1) + ".png");
            }
            for(byte index = 0; index < 4; index++) {
                suitIcons[index] = Image.createImage("/sc" + (index + 1) + ".png");
                suitIconsSelected[index] = Image.createImage("/scR" + (index + 1) + ".png");
                cardBackIcons[index] = Image.createImage("/bc" + (index + 1) + ".png");
            }
        } catch (IOException ex) {
        }
        this.midlet = midlet;
        setCommandListener(midlet);
        random = new Random();
        this.loadState(startLevel);
    }

    // Cards are stored as strings of suit * 100 + rank (101..113, 201..213, 301..313, 401..413).
    public final void dealCards() {
        // Deals by rejection sampling. A random number is folded into 0..999 and kept only if it
        // is a valid card code not yet dealt, so each player gets 26 distinct cards from the 52
        // codes. For example, 745 is no card and is drawn again, and 212 is kept the first time
        // only.
        this.remainingCards = 26;
        Vector dealt = new Vector();
        for(byte player = 0; player < 2; ++player) {
            while(this.remainingCards > 0) {
                int card;
                // nextInt() % 1000 lies in -999..999, and negating a negative value gives 0..999.
                if ((card = random.nextInt() % 1000) < 0) {
                    card *= -1;
                }
                if (((card >= 101 && card <= 113) || (card >= 201 && card <= 213) || (card >= 301 && card <= 313) || (card >= 401 && card <= 413)) && !dealt.contains(String.valueOf(card))) {
                    if (player == 0) {
                        this.myCards.addElement(String.valueOf(card));
                    } else {
                        this.opponentCards.addElement(String.valueOf(card));
                    }
                    dealt.addElement(String.valueOf(card));
                    --this.remainingCards;
                }
            }
            // Reset so that the second player also gets 26 cards.
            this.remainingCards = 26;
        }
        dealt.removeAllElements();
        // Extra cards per player grow with the level as 4 * (level - 1): level 1 adds none and
        // level 3 adds 8 to each hand. They are drawn the same way, after dealt has been emptied.
        byte extraCards = (byte)(4 * (this.level - 1));
        for(byte player = 0; player < 2; ++player) {
            while(extraCards > 0) {
                int card;
                if ((card = random.nextInt() % 1000) < 0) {
                    card *= -1;
                }
                if (((card >= 101 && card <= 113) || (card >= 201 && card <= 213) || (card >= 301 && card <= 313) || (card >= 401 && card <= 413)) && !dealt.contains(String.valueOf(card))) {
                    if (player == 0) {
                        this.myCards.addElement(String.valueOf(card));
                    } else {
                        this.opponentCards.addElement(String.valueOf(card));
                    }
                    dealt.addElement(String.valueOf(card));
                    --extraCards;
                }
            }
            extraCards = (byte)(4 * (this.level - 1));
        }
        // Marks each rank the mobile holds. The value comes from opponentRankCounts as it stood
        // before the recountCards call below refreshes it, and computerTurn only tests it against
        // zero.
        for(byte index = 0; index < this.opponentCards.size(); ++index) {
            byte rank = (byte)(Integer.parseInt(this.opponentCards.elementAt(index).toString()) % 100);
            this.rankReserve[rank - 1] = (byte)(this.opponentRankCounts[rank - 1] + 1);
        }
        dealt.removeAllElements();
        // Counts and the sorted hand must be ready before the first paint reads them.
        this.recountCards();
        this.sortHand();
    }

    /**
     * Zeroes both 13-slot arrays and then rebuilds them from the hands. The rank is code % 100, so
     * card 412 adds 1 to slot 11 (rank 12).
     */
    public final void recountCards() {
        for(byte index = 0; index < 13; ++index) {
            this.myRankCounts[index] = 0;
            this.opponentRankCounts[index] = 0;
        }
        for(byte index = 0; index < this.opponentCards.size(); ++index) {
            byte rank = (byte)(Integer.parseInt(this.opponentCards.elementAt(index).toString()) % 100);
            this.opponentRankCounts[rank - 1] = (byte)(this.opponentRankCounts[rank - 1] + 1);
        }
        for(byte index = 0; index < this.myCards.size(); ++index) {
            byte rank = (byte)(Integer.parseInt(this.myCards.elementAt(index).toString()) % 100);
            this.myRankCounts[rank - 1] = (byte)(this.myRankCounts[rank - 1] + 1);
        }
    }

    /**
     * Exchange sort of the player's hand by rank only. substring(1) drops the suit digit, so 307
     * and 107 both compare as 7, with no set suit order between them. Each swap removes and
     * reinserts at the larger index first, so the smaller index is still valid for its own remove
     * and insert.
     */
    public final void sortHand() {
        for(byte first = 0; first < this.myCards.size() - 1; first++)
        {
            for(byte second = (byte)(first + 1); second < this.myCards.size(); second++)
            {
                if(Integer.parseInt(String.valueOf(this.myCards.elementAt(second)).substring(1)) < Integer.parseInt(String.valueOf(this.myCards.elementAt(first)).substring(1)))
                {
                    String swapped = String.valueOf(this.myCards.elementAt(second));
                    this.myCards.removeElementAt(second);
                    this.myCards.insertElementAt(String.valueOf(this.myCards.elementAt(first)), second);
                    this.myCards.removeElementAt(first);
                    this.myCards.insertElementAt(swapped, first);
                }
            }
        }
    }

    /**
     * Draws up to nine hand cards starting at handScroll. Each card but the last shows as a 15 px
     * strip with its rank and suit marks; the last visible card gets a 46 px box with a centre
     * picture and lower-right marks, so the hand stays readable when fanned.
     */
    public final void paintHand(Graphics graphics) {
        if(this.myCards.size() > 9)
            this.visibleCount = 9;
        else
            this.visibleCount = (byte)this.myCards.size();
        byte boxX = 4;
        byte cardIndex = this.handScroll;

        // visibleCount - 1 narrow boxes, 15 px apart from x = 4. With 9 cards, the wide box starts
        // at 4 + 8 * 15 = 124.
        for(byte column = 0; this.visibleCount - 1 > column; ++column)
        {
            graphics.setColor(0, 0, 0);
            graphics.drawRect(boxX, 126, 15, 75);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(boxX + 1, 127, 14, 74);
            boxX += 15;
        }
        if(this.myCards.size() != 0)
        {
            graphics.setColor(0, 0, 0);
            graphics.drawRect(boxX, 126, 46, 75);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(boxX + 1, 127, 45, 74);
        }
        byte cardX = 4;

        for(byte column = 0; column < this.visibleCount; ++column)
        {
            // When the hand overflows the window, handScroll is pulled back so the window ends on
            // the last card; for example, 11 cards allow handScroll up to 2. cardIndex moves back
            // by the same amount, so it stays on the card for this column.
            if(this.myCards.size() >= 9)
            {
                while(this.handScroll > this.myCards.size() - this.visibleCount)
                {
                    --this.handScroll;
                    --cardIndex;
                }
            }
            short card = (short)Integer.parseInt(this.myCards.elementAt(cardIndex).toString());

            try
            {
                // Code 312 splits into suit 3 and rank 12.
                byte suit = (byte)(card / 100);
                byte rank = (byte)(card % 100);
                // Only the last visible card gets the centre picture and the lower-right suit
                // mark. Any exception while drawing a card is swallowed, so that card is left
                // partly drawn while the rest of the hand is still drawn.
                if(column == this.visibleCount - 1)
                {
                    if(rank == 11)
                        graphics.drawImage(this.jackImage, cardX + 12, 149, Graphics.TOP | Graphics.LEFT);
                    else if(rank == 12)
                        graphics.drawImage(this.queenImage, cardX + 12, 149, Graphics.TOP | Graphics.LEFT);
                    else if(rank == 13)
                        graphics.drawImage(this.kingImage, cardX + 12, 149, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(this.cardBackIcons[suit - 1], cardX + 13, 150, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.suitIconsSelected[suit - 1], cardX + 32, 173, Graphics.TOP | Graphics.LEFT);
                }
                graphics.drawImage(this.suitIcons[suit - 1], cardX + 2, 143, Graphics.TOP | Graphics.LEFT);
                // Suits 1 and 2 use the red rank images, and suits 3 and 4 the black.
                switch(suit)
                {
                case 1:
                case 2:
                    graphics.drawImage(this.redCards[rank - 1], cardX + 2, 128, Graphics.TOP | Graphics.LEFT);
                    if(column == this.visibleCount - 1)
                        graphics.drawImage(this.redCardsSelected[rank - 1], cardX + 45, 201, Graphics.BOTTOM | Graphics.RIGHT);
                    break;

                case 3:
                case 4:
                    graphics.drawImage(this.blackCards[rank - 1], cardX + 2, 128, Graphics.TOP | Graphics.LEFT);
                    if(column == this.visibleCount - 1)
                        graphics.drawImage(this.blackCardsSelected[rank - 1], cardX + 45, 201, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
            }
            catch(Exception ex) { }
            cardX += 15;
            ++cardIndex;
        }
    }

    /**
     * Handles keys at three levels. On the player's turn, a game-action switch and then a raw
     * keyCode switch act on whichever screen is open. On the mobile's turn, only the select codes
     * advance its phases. After a round or game ends, keys continue, pause or leave. Each change
     * is shown by repainting only the screen areas it touches.
     */
    protected final void keyPressed(int keyCode) 
    {
        System.out.println(keyCode);
        // Set by the fire, up and down cases of the first switch, so the raw-code switch below
        // skips that key.
        int pickBlocked = 0;
        if(!this.roundOver)
        {
            if(!this.waitingForTurn) //on your turn
            {
                switch(this.getGameAction(keyCode))
                {
                // Opens the option menu from the plain hand view. In the rank chooser, it instead
                // cancels the claim and puts the picked cards back.
                case -21:
                case 21:
                    if(!this.menuOpen && !this.selectingCards && !this.rankTableOpen)
                    {
                        this.menuOpen = true;
                        this.repaint(0, 85, 176, 123);
                    }
                    else if(this.selectingCards)
                    {
                        // Picked cards return to the hand and are re-sorted. Doubt stays blocked
                        // only if the mobile passed on its last turn.
                        for(byte index = 0; index < this.selectedCount; ++index)
                            this.myCards.addElement(String.valueOf(this.selectedCards.elementAt(index)));
                        this.selectedCards.removeAllElements();
                        this.selectedCount = 0;
                        this.selectingCards = false;
                        this.sortHand();
                        this.menuOpen = false;
                        if(this.mobilePassedLastTurn)
                            this.refreshNeeded = true;
                        else
                            this.refreshNeeded = false;
                        // Repaints the hand area and the player's card count in the top-left
                        // corner.
                        this.repaint(0, 115, 176, 93);
                        this.repaint(6, 13, 30, 30);
                    }
                    break;

                case -20:
                case FIRE:
                case 20:
                    pickBlocked = 1;
                    try
                    {
                        // From the plain hand view, fire picks the card under the cursor into the
                        // claim, up to eight cards. The branches below then find none of their
                        // screens open, so the pick is the only effect.
                        if(!this.menuOpen && !this.selectingCards && !this.animating && !this.rankTableOpen)
                            if(this.selectedCount < 8)
                            {
                                midlet.playMusic(0);
                                if(this.myCards.size() > 0)
                                {
                                    this.pickCard();
                                    this.repaint(0, 115, 176, 93);
                                    this.repaint(6, 13, 30, 30);
                                } else {
                                    midlet.showAlert("You don't hava more cards");
                                }
                            }
                            else
                            {
                                midlet.showAlert("You can not select more than eight cards");
                            }

                        // Fire after a doubt result. If challengeFlag is set, the pile went to the
                        // mobile and the player keeps the turn. Otherwise the pile went to the
                        // player, both pass counters advance as for a played turn, and the mobile
                        // plays next.
                        if(this.animating)
                        {
                            if(this.challengeFlag)
                            {
                                this.waitingForTurn = false;
                                this.showCardsFlag = true;
                            }
                            else
                            {
                                if(this.mobilePassedRecently)
                                    ++this.turnsSinceMobilePass;

                                if(this.turnsSinceMobilePass == 2)
                                    this.mobilePassedRecently = false;

                                if(this.playerPassedRecently)
                                    ++this.turnsSincePlayerPass;

                                if(this.turnsSincePlayerPass == 2)
                                    this.playerPassedRecently = false;

                                this.waitingForTurn = true;
                                this.showCardsFlag = false;
                                this.shownCards.removeAllElements();
                            }
                            this.animating = false;
                            this.repaint(0, 115, 176, 93);
                            this.repaint(6, 13, 30, 30);
                        }
                        else if(this.menuOpen)
                        {
                            switch(this.menuIndex)
                            {
                            // Show All opens the table of the player's per-rank counts, which is
                            // recounted first.
                            case 0://show all

                                this.rankTableOpen = true;
                                this.menuOpen = false;
                                this.selectingCards = false;
                                this.recountCards();
                                this.repaint();
                                break;

                            case 1://Pass or Show
                                // With nothing picked this item is Pass: the turn goes to the
                                // mobile and the player's pass counter restarts at 0.
                                // lastPlayedRank 0 makes computerTurn keep its previous
                                // declaredRank instead of following the player's. With cards
                                // picked the item is Show, and it opens the rank chooser.
                                if(this.selectedCount == 0)
                                {
                                    // A pass still counts as a turn toward the mobile's pass
                                    // counter.
                                    if(this.mobilePassedRecently)
                                        ++this.turnsSinceMobilePass;

                                    if(this.turnsSinceMobilePass == 2)
                                        this.mobilePassedRecently = false;

                                    this.turnsSincePlayerPass = 0;
                                    this.levelFlag = true;
                                    this.playerPassedRecently = true;
                                    this.waitingForTurn = true;
                                    this.drawPending = true;
                                    this.selectedRank = 1;
                                    this.lastPlayedRank = 0;
                                    this.shownCards.removeAllElements();
                                    this.refreshNeeded = false;
                                }
                                else
                                {
                                    this.selectingCards = true;
                                }

                                this.menuOpen = false;
                                this.menuIndex = 0;
                                this.rankTableOpen = false;
                                this.animating = false;
                                this.repaint();
                                break;

                            case 2: //Doubt

                                // Doubt is allowed only after a mobile claim and before the player
                                // picks any card. The thread object is created here, but it is
                                // started only after animStep has been chosen below.
                                if(!this.refreshNeeded && this.showCardsFlag)
                                {
                                    this.gameThread = new Thread(this);
                                    byte index = 0;

                                    // Revealed cards are checked in order. A card of the declared
                                    // rank gives the pile to the player and selects the 11..16
                                    // slide. The first card of another rank gives the pile to the
                                    // mobile, sets challengeFlag, selects the 21..26 slide, and
                                    // stops the check.
                                    while(index < this.shownCards.size())
                                    {
                                        byte rank = (byte)Integer.parseInt(String.valueOf(this.shownCards.elementAt(index)).substring(1));

                                        if(this.declaredRank == rank)
                                        {
                                            this.aiDoubtFlag = true;
                                            this.drawPending = true;
                                            this.challengeFlag = false;
                                            this.returnCards(true);
                                            this.animStep = 11;
                                            ++index;
                                        }
                                        else
                                        {
                                            this.returnCards(false);
                                            this.challengeFlag = true;
                                            this.midlet.playMusic(1);
                                            this.animStep = 21;
                                            break;
                                        }
                                    }
                                    // serviceRepaints flushes the pending repaint before the
                                    // animation thread starts drawing frames.
                                    this.animating = true;
                                    this.menuOpen = false;
                                    this.menuIndex = 0;
                                    this.serviceRepaints();
                                    this.gameThread.start();
                                }
                                break;

                            case 3: //Pause
                                this.menuOpen = false;
                                this.midlet.pauseApp();
                                this.midlet.setGameMode(1);
                                break;

                            case 4: //Cancel
                                this.menuOpen = false;
                                this.menuIndex = 0;
                                this.repaint(0, 85, 176, 123);
                            }
                        }
                        else if(this.rankTableOpen)
                        {
                            this.rankTableOpen = false;
                            this.repaint();
                        }
                        else if(this.selectingCards)
                        {
                            // Confirms the claim built in the rank chooser. A claim is free when
                            // both sides passed recently, after a doubt went against the mobile,
                            // or on turn 1. Otherwise it must name the mobile's declared rank, or
                            // lastTurnRank after a mobile pass. For example, if the mobile
                            // declared 7, naming 7 is accepted, and naming 8 shows the alert for
                            // 7.
                            byte index = 0;
                            // Recorded before the rule check, so evaluateDoubt later sees the
                            // count and rank of this claim.
                            this.lastPlayedCount = this.selectedCount;
                            this.lastPlayedRank = this.selectedRank;
                            // Both sides having passed clears the pile before the new cards go on
                            // it.
                            if(this.playerPassedRecently && this.mobilePassedRecently)
                                this.playedCards.removeAllElements();

                            // Any free case also resets turnNumber, so chooseAiRisk counts from
                            // the start of a new run of claims.
                            if(this.playerPassedRecently && this.mobilePassedRecently || this.challengeFlag || this.turnNumber == 1)
                            {
                                this.playAccepted = true;
                                this.turnNumber = 1;
                            }
                            else if(this.declaredRank == 0)
                            {
                                if(this.selectedRank == this.lastTurnRank)
                                    this.playAccepted = true;
                            }
                            else if(this.selectedRank == this.declaredRank)
                            {
                                this.playAccepted = true;
                            }

                            if(this.playAccepted)
                            {
                                if(this.mobilePassedRecently)
                                    ++this.turnsSinceMobilePass;

                                if(this.turnsSinceMobilePass == 2)
                                    this.mobilePassedRecently = false;

                                if(this.playerPassedRecently)
                                    ++this.turnsSincePlayerPass;

                                if(this.turnsSincePlayerPass == 2)
                                    this.playerPassedRecently = false;

                                this.shownCards.removeAllElements();

                                // Moves the picked cards onto the pile and into shownCards, which
                                // now holds only this claim. selectedCount counts down while index
                                // counts up through selectedCards.
                                while(this.selectedCount > 0)
                                {
                                    this.playedCards.addElement(this.selectedCards.elementAt(index));
                                    this.shownCards.addElement(this.selectedCards.elementAt(index));
                                    ++index;
                                    --this.selectedCount;
                                }
                                // The 1..5 sequence slides a card from the player's side onto the
                                // pile.
                                this.gameThread = new Thread(this);
                                this.animated = true;
                                this.animStep = 1;
                                this.gameThread.start();
                                this.menuOpen = false;
                                this.selectingCards = false;
                                this.rankTableOpen = false;
                                this.selectedCount = 0;
                                this.menuIndex = 0;
                                this.selectedRank = 1;
                                this.selectedCards.removeAllElements();
                                this.recountCards();
                                // The turn passes to the mobile, whose next paint checks this
                                // claim for a doubt. lastTurnRank keeps the rank to follow if the
                                // mobile then passes.
                                this.waitingForTurn = true;
                                this.lastTurnRank = this.lastPlayedRank;
                                this.playAccepted = false;
                                this.challengeFlag = false;
                                this.drawPending = true;
                                System.gc();
                            }
                            else
                            {
                                // Rejected claim: the picked cards stay selected, and the alert
                                // names the rank to follow, using A, J, Q and K for 1, 11, 12 and
                                // 13.
                                this.waitingForTurn = false;
                                byte turnRank = 0;

                                if(this.declaredRank != 0)
                                    turnRank = this.declaredRank;
                                else
                                    turnRank = this.lastTurnRank;

                                switch(turnRank) {
                                    case 1: 
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is A");
                                            break;
                                    case 11:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is J");
                                            break;
                                    case 12:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is Q");
                                            break;
                                    case 13:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is K");
                                            break;
                                    default:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is " + turnRank);
                                    }
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                    break;

                // Up moves the menu highlight up, wrapping from 0 to 4. In the rank chooser it
                // steps the rank down, wrapping from A to K.
                case UP:
                    pickBlocked = 1;
                    if(this.menuOpen)
                    {
                        if(this.menuIndex == 0)
                            this.menuIndex = 4;
                        else
                            --this.menuIndex;

                        this.repaint(0, 85, 176, 123);
                    }
                    else if(this.selectingCards)
                    {
                        if(this.selectedRank == 1)
                            this.selectedRank = 13;
                        else
                            --this.selectedRank;

                        this.repaint(0, 115, 176, 93);
                    }
                    break;
                    
                // Left moves the cursor one column back. At column 0 the window scrolls back one
                // card while handScroll is above 0.
                case LEFT:
                    if(!this.menuOpen && !this.selectingCards && !this.rankTableOpen)
                    {
                        if(this.cursorPos == 0)
                        {
                            if(this.handScroll > 0)
                                --this.handScroll;
                            else
                                this.midlet.playMusic(0);//sound at the left edge
                        }
                        else if(this.cursorPos > 0)
                            --this.cursorPos;

                        this.repaint(0, 115, 176, 93);
                    }
                
                    break;

                // With 9 or more cards, the cursor moves to column 8 and then the window scrolls.
                // handScroll has no upper bound here, and paintHand pulls it back to size - 9.
                // With fewer cards, the cursor stops on the last card.
                case RIGHT:
                    if((!this.menuOpen && !this.selectingCards && !this.rankTableOpen))
                    {
                        if(this.myCards.size() >= 9)
                        {
                            // playMusic(0) marks the right end: the window is at its last position
                            // and the cursor is at column 8 or beyond.
                            if(this.handScroll == this.myCards.size() - 9 && this.cursorPos >= 8)
                                this.midlet.playMusic(0);

                            if(this.cursorPos == 8)
                                this.handScroll++;
                            else if(this.cursorPos < 8)
                                this.cursorPos++;
                        }
                        else
                        {
                            // With fewer than 9 cards, the last card is at column size - 1, where
                            // the cursor stops.
                            if(this.cursorPos == this.myCards.size() - 1)
                                this.midlet.playMusic(0);
                            else
                                ++this.cursorPos;
                        }
                        this.repaint(0, 115, 176, 93);
                    }
                    break;

                // Down mirrors Up: menu row 4 wraps to 0, and rank K wraps to A.
                case DOWN:
                    pickBlocked = 1;
                    if(this.menuOpen)
                    {
                        if(this.menuIndex == 4)
                            this.menuIndex = 0;
                        else
                            ++this.menuIndex;

                        this.repaint(0, 85, 176, 123);
                    }
                    else if(this.selectingCards)
                    {
                        if(this.selectedRank == 13)
                            this.selectedRank = 1;
                        else
                            ++this.selectedRank;

                        this.repaint(0, 115, 176, 93);
                    }
                }
                
                // A key handled above as fire, up or down is not handled again here: the
                // game-action switch and the keyCode switch can both match one key.
                if(pickBlocked == 0)
                switch (keyCode) 
                {
                // Raw select codes get the same handling as FIRE above. This switch runs only when
                // the first switch left pickBlocked at 0.
                case -22: 
                case 22: 
                case KEY_NUM5:
                    try
                    {
                        if(!this.menuOpen && !this.selectingCards && !this.animating && !this.rankTableOpen)
                            if(this.selectedCount < 8)
                            {
                                this.midlet.playMusic(1);
                                if(this.myCards.size() > 0)
                                {
                                    this.pickCard();
                                    this.repaint(0, 115, 176, 93);
                                    this.repaint(6, 13, 30, 30);
                                } else {
                                    midlet.showAlert("You don't hava more cards");
                                }
                            }
                            else
                            {
                                midlet.showAlert("You can not select more than eight cards");
                            }

                        // Same doubt-result handling as in the FIRE case.
                        if(this.animating)
                        {
                            if(this.challengeFlag)
                            {
                                this.waitingForTurn = false;
                                this.showCardsFlag = true;
                            }
                            else
                            {
                                if(this.mobilePassedRecently)
                                    ++this.turnsSinceMobilePass;

                                if(this.turnsSinceMobilePass == 2)
                                    this.mobilePassedRecently = false;

                                if(this.playerPassedRecently)
                                    ++this.turnsSincePlayerPass;

                                if(this.turnsSincePlayerPass == 2)
                                    this.playerPassedRecently = false;

                                this.waitingForTurn = true;
                                this.showCardsFlag = false;
                                this.shownCards.removeAllElements();
                            }
                            this.animating = false;
                            this.repaint(0, 115, 176, 93);
                            this.repaint(6, 13, 30, 30);
                        }
                        else if(this.menuOpen)
                        {
                            // Same menu actions as in the FIRE case, except that Pause also marks
                            // a saved game on the owner.
                            switch(this.menuIndex)
                            {
                            case 0://show all

                                this.rankTableOpen = true;
                                this.menuOpen = false;
                                this.selectingCards = false;
                                this.recountCards();
                                this.repaint();
                                break;

                            case 1://Pass or Show
                                if(this.selectedCount == 0)
                                {
                                    if(this.mobilePassedRecently)
                                        ++this.turnsSinceMobilePass;

                                    if(this.turnsSinceMobilePass == 2)
                                        this.mobilePassedRecently = false;

                                    this.turnsSincePlayerPass = 0;
                                    this.levelFlag = true;
                                    this.playerPassedRecently = true;
                                    this.waitingForTurn = true;
                                    this.drawPending = true;
                                    this.selectedRank = 1;
                                    this.lastPlayedRank = 0;
                                    this.shownCards.removeAllElements();
                                    this.refreshNeeded = false;
                                }
                                else
                                {
                                    this.selectingCards = true;
                                }

                                this.menuOpen = false;
                                this.menuIndex = 0;
                                this.rankTableOpen = false;
                                this.animating = false;
                                this.repaint();
                                break;

                            case 2: //Doubt

                                if(!this.refreshNeeded && this.showCardsFlag)
                                {
                                    this.gameThread = new Thread(this);
                                    byte index = 0;

                                    while(index < this.shownCards.size())
                                    {
                                        byte rank = (byte)Integer.parseInt(String.valueOf(this.shownCards.elementAt(index)).substring(1));

                                        if(this.declaredRank == rank)
                                        {
                                            this.aiDoubtFlag = true;
                                            this.drawPending = true;
                                            this.challengeFlag = false;
                                            this.returnCards(true);
                                            this.animStep = 11;
                                            ++index;
                                        }
                                        else
                                        {
                                            this.returnCards(false);
                                            this.challengeFlag = true;
                                            this.midlet.playMusic(1);
                                            this.animStep = 21;
                                            break;
                                        }
                                    }
                                    this.animating = true;
                                    this.menuOpen = false;
                                    this.menuIndex = 0;
                                    this.serviceRepaints();
                                    this.gameThread.start();
                                }
                                break;

                            case 3: //Pause
                                this.menuOpen = false;
                                // hasSavedGame is set before pausing, so the owner sees a game to
                                // resume.
                                this.midlet.hasSavedGame = true;
                                this.midlet.pauseApp();
                                this.midlet.setGameMode(1);
                                break;

                            case 4: //Cancel
                                this.menuOpen = false;
                                this.menuIndex = 0;
                                this.repaint(0, 85, 176, 123);
                            }
                        }
                        else if(this.rankTableOpen)
                        {
                            this.rankTableOpen = false;
                            this.repaint();
                        }
                        else if(this.selectingCards)
                        {
                            // Same claim rule and laying of cards as in the FIRE case.
                            byte index = 0;
                            this.lastPlayedCount = this.selectedCount;
                            this.lastPlayedRank = this.selectedRank;
                            if(this.playerPassedRecently && this.mobilePassedRecently)
                                this.playedCards.removeAllElements();

                            if(this.playerPassedRecently && this.mobilePassedRecently || this.challengeFlag || this.turnNumber == 1)
                            {
                                this.playAccepted = true;
                                this.turnNumber = 1;
                            }
                            else if(this.declaredRank == 0)
                            {
                                if(this.selectedRank == this.lastTurnRank)
                                    this.playAccepted = true;
                            }
                            else if(this.selectedRank == this.declaredRank)
                            {
                                this.playAccepted = true;
                            }

                            if(this.playAccepted)
                            {
                                if(this.mobilePassedRecently)
                                    ++this.turnsSinceMobilePass;

                                if(this.turnsSinceMobilePass == 2)
                                    this.mobilePassedRecently = false;

                                if(this.playerPassedRecently)
                                    ++this.turnsSincePlayerPass;

                                if(this.turnsSincePlayerPass == 2)
                                    this.playerPassedRecently = false;

                                this.shownCards.removeAllElements();

                                while(this.selectedCount > 0)
                                {
                                    this.playedCards.addElement(this.selectedCards.elementAt(index));
                                    this.shownCards.addElement(this.selectedCards.elementAt(index));
                                    ++index;
                                    --this.selectedCount;
                                }
                                this.gameThread = new Thread(this);
                                this.animated = true;
                                this.animStep = 1;
                                this.gameThread.start();
                                this.menuOpen = false;
                                this.selectingCards = false;
                                this.rankTableOpen = false;
                                this.selectedCount = 0;
                                this.menuIndex = 0;
                                this.selectedRank = 1;
                                this.selectedCards.removeAllElements();
                                this.recountCards();
                                this.waitingForTurn = true;
                                this.lastTurnRank = this.lastPlayedRank;
                                this.playAccepted = false;
                                this.challengeFlag = false;
                                this.drawPending = true;
                                System.gc();
                            }
                            else
                            {
                                this.waitingForTurn = false;
                                byte turnRank = 0;

                                if(this.declaredRank != 0)
                                    turnRank = this.declaredRank;
                                else
                                    turnRank = this.lastTurnRank;

                                switch(turnRank) {
                                    case 1: 
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is A");
                                            break;
                                    case 11:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is J");
                                            break;
                                    case 12:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is Q");
                                            break;
                                    case 13:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is K");
                                            break;
                                    default:
                                            this.midlet.showAlert("Say according to turn or say pass and the turn is " + turnRank);
                                    }
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                    break;

                // Same as the -21 and 21 game-action case, reached here by raw code.
                case -21:
                case 21:
                    if(!this.menuOpen && !this.selectingCards && !this.rankTableOpen)
                    {
                        this.menuOpen = true;
                        this.repaint(0, 85, 176, 123);
                    }
                    else if(this.selectingCards)
                    {
                        for(byte index = 0; index < this.selectedCount; ++index)
                            this.myCards.addElement(String.valueOf(this.selectedCards.elementAt(index)));
                        this.selectedCards.removeAllElements();
                        this.selectedCount = 0;
                        this.selectingCards = false;
                        this.sortHand();
                        this.menuOpen = false;
                        if(this.mobilePassedLastTurn)
                            this.refreshNeeded = true;
                        else
                            this.refreshNeeded = false;
                        this.repaint(0, 115, 176, 93);
                        this.repaint(6, 13, 30, 30);
                    }
                    break;
                    
                // Keys 2 and 8 change the rank in the chooser, as Up and Down do. In the menu they
                // only repaint and do not move the highlight.
                case KEY_NUM2:
                    if(this.menuOpen)
                        this.repaint(0, 85, 176, 123);
                    else if(this.selectingCards)
                    {
                        if(this.selectedRank == 1)
                            this.selectedRank = 13;
                        else
                            --this.selectedRank;
                        this.repaint(0, 115, 176, 93);
                    }
                    break;
                case KEY_NUM8:
                    if(this.menuOpen)
                        this.repaint(0, 85, 176, 123);
                    else if(this.selectingCards)
                    {
                        if(this.selectedRank == 13)
                            this.selectedRank = 1;
                        else
                            ++this.selectedRank;
                        this.repaint(0, 115, 176, 93);
                    }
                    break;
                }
            }
            else if(keyCode == -22 || keyCode == -5 || keyCode == KEY_NUM5)
            {
                if(!this.waitingForDoubt)
                {
                    this.waitingForDoubt = true;
                    if(this.doubtShown)
                    {
                        this.gameThread = new Thread(this);
                        this.animated = true;
                        // When doubtActive, the pile went to the player, so frames 11..16 slide it
                        // to the player's side. Otherwise only playMusic(1) is called, and
                        // animStep keeps its last value.
                        if(this.doubtActive)
                            this.animStep = 11;
                        else
                            this.midlet.playMusic(1);
                        this.gameThread.start();
                    }
                }
                else if(this.doubtShown)
                {
                    // Second press after a doubt: the revealed cards are hidden. With
                    // waitingForDoubt still set, the next paint goes on to computerTurn.
                    this.doubtShown = false;
                    this.waitingForDoubt = true;
                }
                else if(this.computerSaying || this.computerPassed)
                {
                    // Ends the mobile's turn by clearing every phase flag, so the hand view
                    // returns. showCardsFlag lets the player doubt the claim just made.
                    this.computerSaying = false;
                    this.computerPassed = false;
                    this.showCardsFlag = true;
                    this.waitingForTurn = false;
                    this.waitingForDoubt = false;
                    this.doubtShown = false;
                    this.levelFlag = false;
                    this.riskFlag = false;
                }
                this.repaint();
            }
        }
        else if(this.roundOver || this.gameOver)
        {
            // After a round or game, keys -22, -5, 22 and 5 go on, and keys -21 and 21 pause or
            // exit.
            switch(keyCode)
            {
            case -22:
            case -5:
            case 22:
            case KEY_NUM5:
                // On game over, images and piles are released and the owner's gameScreen reference
                // is dropped before returning to mode 1.
                if(this.gameOver)
                {
                    this.animated = false;
                    this.backImage = null;
                    this.coverImage = null;
                    this.jackImage = null;
                    this.queenImage = null;
                    this.kingImage = null;
                    this.suitIcons = null;
                    this.suitIconsSelected =  null;
                    this.cardBackIcons =  null;
                    this.blackCards = null;
                    this.blackCardsSelected =  null;
                    this.redCards = null;
                    this.redCardsSelected =  null;
                    this.myCards =   null;
                    this.opponentCards = null;
                    this.selectedCards = null;
                    this.playedCards = null;
                    this.shownCards =  null;
                    this.midlet.gameScreen = null;
                    System.gc();
                    this.midlet.setGameMode(1);
                }
                else if(this.roundOver)
                {
                    // Next round: both level counters rise by one, then a fresh deal is made.
                    // Scores carry over because resetGame leaves them alone.
                    ++this.midlet.currentLevel;
                    ++this.level;
                    System.gc();
                    this.resetGame();
                    this.dealCards();
                    this.repaint();
                }
                break;

            case -21:
            case 21:
                // On game over the owner exits. After a round it is paused and switched to mode 1.
                if(this.gameOver)
                {
                    this.animated = false;
                    this.midlet.exitApp();
                }
                else if(this.roundOver)
                {
                    this.midlet.pauseApp();
                    this.midlet.setGameMode(1);
                }
                break;
            }
        }
    }

    /**
     * Paints everything from the current state, and on the mobile's turn also runs its logic, so a
     * repaint can advance the game. Any exception ends the paint without a message. The per-paint
     * images are released at the end.
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            // hideNotify frees the background, so it is loaded again here when needed.
            if(this.backImage == null)
                backImage = Image.createImage("/first_back.png");
            graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // During an animation frame, only the top 176 x 115 area is drawn.
            if(this.animated)
                graphics.setClip(0, 0, 176, 115);

            if(this.animated)
                this.drawAnimation(graphics);

            // Round end holds when shownCards is empty and either the mobile's hand is empty, or
            // the player's hand and selection are both empty. For example, once the player's last
            // claim is resolved with no cards left, the round ends.
            if(((this.myCards.size() == 0 || this.opponentCards.size() == 0) && (this.opponentCards.size() == 0 || this.selectedCards.size() == 0) && this.shownCards.size() == 0)) {
                // The score is added once, because roundOver stops later repaints from adding it
                // again, and no points are added from currentLevel 6 on. The player gets 5000 if
                // their hand is empty; otherwise the mobile does.
                if((this.midlet.currentLevel < 6) && !this.roundOver)
                {
                    if(this.myCards.size() == 0)
                        ysScore = ysScore + 5000;
                    else
                        msScore = msScore + 5000;

                    this.roundOver = true;
                }
                
                if(!this.gameOver)
                {
                    if(this.showAllImage == null)
                        this.showAllImage = Image.createImage("/showAll.png");

                    graphics.drawImage(this.showAllImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // These labels match the round-over branch of keyPressed, where the select
                    // codes continue and -21 and 21 pause.
                    graphics.drawString("Next", 6, 207, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("Pause", 174, 207, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawString("level " + level + " Completed ", 25, 140, Graphics.TOP | Graphics.LEFT);

                    try
                    {
                        midlet.playMusic(1);
                    } catch(Exception ex) {}
                }

                // The game ends when a score is exactly 15000, that is three round wins, or when
                // level 5 finishes. saveRecord is called with a one-byte array, 5 and false.
                if(ysScore == 15000 || msScore == 15000 || level == 5)
                {
                    gameOver = true;
                    roundOver = true;
                    gameFinished = true;
                    byte[] emptyRecord = new byte[1];
                    this.midlet.saveRecord(emptyRecord, 5, false);
                }
            }
            
            // Scores are drawn on the left and right, and the two hand sizes under the corner
            // labels.
            graphics.drawString("YS-" + ysScore, 12, 95, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("MS-" + msScore, 158 , 95, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString("YC", 7, 3, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("MC", 173, 3, Graphics.TOP | Graphics.RIGHT);
            
            graphics.setColor(0, 0, 0);
            graphics.drawString("" + this.myCards.size(), 7, 18, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("" + this.opponentCards.size(), 171, 18, Graphics.TOP | Graphics.RIGHT);

            // The game-over screen is drawn over everything. Win, loss or tie comes from comparing
            // the two scores.
            if(this.gameOver) {
                if(this.showAllImage == null)
                    this.showAllImage = Image.createImage("/showAll.png");

                graphics.drawImage(this.showAllImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                graphics.drawString("Game Over", 50, 40, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Menu", 3, 196, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Exit", 174, 196, Graphics.TOP | Graphics.RIGHT);
                graphics.setColor(255, 0, 0);
                if(ysScore > msScore)
                {
                    graphics.drawString("Congratulations....", 25, 65, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("You Win ", 55, 85, Graphics.TOP | Graphics.LEFT);
                }
                else if(ysScore < msScore)
                {
                    graphics.drawString("You lose", 50, 90, Graphics.TOP | Graphics.LEFT);
                }
                else
                    graphics.drawString("Tied", 45, 85, Graphics.TOP | Graphics.LEFT);

                graphics.setColor(0, 0, 0);
                midlet.playMusic(1);
            }

            // Normal play screen, skipped during animation frames and after a round or game ends.
            if(!this.roundOver && !this.gameOver && !this.animated)
            {
                // A non-empty pile shows as a single cover card at the pile position.
                if(this.playedCards.size() != 0)
                {
                    graphics.drawImage(this.coverImage, 70, 20, Graphics.TOP | Graphics.LEFT);
                }

                if(!this.waitingForTurn)
                {
                    if(!this.animating)
                    {
                        // Pick and Options show only on the plain hand view. Removing all three
                        // commands first means each one is added only once.
                        if(!this.menuOpen && !this.selectingCards && !this.rankTableOpen)
                        {
                            removeCommand(okCommand);
                            removeCommand(pickCommand);
                            removeCommand(optionsCommand);

                            addCommand(pickCommand);
                            addCommand(optionsCommand);
                        }
                        
                        // Hand and cursor are drawn before the menu, so the menu lies over them.
                        this.paintHand(graphics);
                        this.drawCursor(graphics);
                        if(this.menuOpen)
                        {
                            graphics.setColor(0, 0, 0);
                            removeCommand(okCommand);
                            removeCommand(pickCommand);
                            removeCommand(optionsCommand);
                            
                            addCommand(okCommand);
                            if(this.optionImage == null)
                                this.optionImage = Image.createImage("/option.png");
                            graphics.drawImage(this.optionImage, 2, 90, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Show All", 5, 84, Graphics.TOP | Graphics.LEFT);
                            if(this.selectedCount == 0)
                                graphics.drawString("Pass", 5, 104, Graphics.TOP | Graphics.LEFT);
                            else
                                graphics.drawString("Show", 5, 104, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("Doubt", 5, 124, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("Pause", 5, 144, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("Cancel", 5, 164, Graphics.TOP | Graphics.LEFT);
                            this.drawCursor(graphics);
                        }

                        // Rank chooser: a box with the number of picked cards, a large card of the
                        // named rank, and the picked cards grouped by rank.
                        if(this.selectingCards)
                        {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Ok", 10, 196, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("Back", 174, 196, Graphics.TOP | Graphics.RIGHT);
                            if(this.imageOverlay == null)
                                this.imageOverlay = Image.createImage("/image.png");
                            graphics.drawImage(this.imageOverlay, 3, 116, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(0, 0, 0);
                            // The line at x = 110 separates the grouped cards on the left from the
                            // count box and large card on the right.
                            graphics.drawLine(110, 116, 110, 190);
                            graphics.drawRect(113, 140, 13, 20);
                            graphics.setColor(255, 255, 255);
                            graphics.fillRect(114, 141, 12, 19);
                            graphics.setColor(0, 0, 0);
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                            graphics.drawString("" + this.selectedCount, 116, 146, Graphics.TOP | Graphics.LEFT);
                            this.drawTopCard(graphics, this.selectedRank);
                            this.drawCardGroups(graphics, this.selectedCards);
                        }

                        if(this.rankTableOpen)
                        {
                            this.drawRankTable(graphics);
                        }
                    }
                    else
                    {
                        // Result of the player's doubt: the claimed cards are shown face up until
                        // the next fire key.
                        if(this.imageOverlay == null)
                            this.imageOverlay = Image.createImage("/image.png");

                        graphics.setColor(0, 0, 0);
                        graphics.drawString("Ok", 10, 196, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(this.imageOverlay, 3, 116, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0, 0, 0);
                        this.drawCardGroups(graphics, this.shownCards);
                        graphics.drawString("Mobile", 125, 138, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Cards ", 125, 153, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else if(this.waitingForTurn)
                {
                    if(this.imageOverlay == null)
                        this.imageOverlay = Image.createImage("/image.png");

                    // Counts are refreshed on every paint of the mobile's turn, because this paint
                    // itself can move cards.
                    this.recountCards();
                    graphics.setColor(0, 0, 0);
                    removeCommand(okCommand);
                    removeCommand(pickCommand);
                    removeCommand(optionsCommand);
                    
                    addCommand(okCommand);
                    graphics.drawImage(this.imageOverlay, 3, 116, Graphics.TOP | Graphics.LEFT);
                    if(!this.waitingForDoubt && this.doubtShown)
                    {
                        // A repaint while the doubt is shown draws it again; the mobile's answer
                        // is decided once per claim.
                        graphics.drawString(" Doubt?", 13, 132, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(" Show your cards! ", 20, 152, Graphics.TOP | Graphics.LEFT);
                    }
                    else if(!this.waitingForDoubt)
                    {
                        // First phase: decide whether the mobile doubts the player's claim.
                        this.doubtActive = false;
                        this.doubtShown = false;
                        // turnsSincePlayerPass is incremented in paint as well as in the key
                        // handler. After two increments playerPassedRecently is cleared.
                        if(this.playerPassedRecently)
                            ++this.turnsSincePlayerPass;

                        if(this.turnsSincePlayerPass == 2)
                            this.playerPassedRecently = false;

                        // With no claim on show, as after a player pass, the doubt check is
                        // skipped.
                        if(this.shownCards.size() != 0)
                        {
                            this.evaluateDoubt();
                            if(this.doubtActive || this.riskFlag)
                            {
                                graphics.setColor(0, 0, 0);
                                graphics.drawString(" Doubt?", 13, 132, Graphics.TOP | Graphics.LEFT);
                                graphics.drawString(" Show your cards! ", 20, 152, Graphics.TOP | Graphics.LEFT);
                                this.doubtShown = true;
                                // The pile moves as soon as the doubt is shown: to the player if a
                                // card differed from the named rank, otherwise to the mobile, with
                                // challengeFlag set.
                                this.returnCards(this.doubtActive);
                                if(!this.doubtActive)
                                    this.challengeFlag = true;
                            }
                            this.recountCards();
                        }

                        // With no doubt to show, the next phase starts at once through a further
                        // repaint.
                        if(this.shownCards.size() == 0 || !this.doubtShown)
                        {
                            this.waitingForDoubt = true;
                            this.repaint();
                        }

                    }
                    else if(this.doubtShown)
                    {
                        // Shows the player's claimed cards, revealed by the mobile's doubt.
                        graphics.setColor(0, 0, 0);
                        graphics.drawString("Your", 130, 138, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Cards", 126, 153, Graphics.TOP | Graphics.LEFT);
                        this.drawCardGroups(graphics, this.shownCards);
                    }
                    else if(this.computerSaying)
                    {
                        // The mobile's claim or pass stays on screen until a select key is
                        // pressed.
                        graphics.setColor(0, 0, 0);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        graphics.drawString("Mobile  say's", 8, 144, Graphics.TOP | Graphics.LEFT);
                        if(this.computerPassed)
                        {
                            graphics.drawString(" Pass ", 105, 144, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            if(this.drawPending)
                            {
                                // drawPending makes the slide start only once per mobile claim;
                                // later repaints in this phase only redraw the box and card.
                                this.gameThread = new Thread(this);
                                this.animated = true;
                                this.animStep = 31;
                                this.gameThread.start();
                                this.drawPending = false;
                            }
                            graphics.drawRect(113, 140, 13, 20);
                            graphics.setColor(255, 255, 255);
                            graphics.fillRect(114, 141, 12, 19);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("" + this.playCount, 116, 146, Graphics.TOP | Graphics.LEFT);
                            this.drawTopCard(graphics, this.declaredRank);
                        }
                    }
                    else
                    {
                        // No phase is left, so the mobile plays now, from inside paint.
                        this.computerTurn();
                    }
                }
            }

            // Frees the per-paint overlays; paints that need them load them again.
            this.showAllImage = null;
            this.optionImage = null;
            this.imageOverlay = null;
            System.gc();
        } catch(Exception ex) {
        }
    }

    /**
     * Draws a large card of the given rank on the right side, always with the suit-1 pictures and
     * red rank marks. For rank 0, the frame and pictures are drawn, then the rank image lookup at
     * index -1 throws, and the catch ends the drawing.
     */
    public final void drawTopCard(Graphics graphics, byte rank) {
        graphics.drawRect(128, 118, 42, 70);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(129, 119, 41, 69);
        graphics.setColor(0, 0, 0);

        try
        {
            if(rank == 11)
                graphics.drawImage(this.jackImage, 139, 140, Graphics.TOP | Graphics.LEFT);
            else if(rank == 12)
                graphics.drawImage(this.queenImage, 139, 140, Graphics.TOP | Graphics.LEFT);
            else if(rank == 13)
                graphics.drawImage(this.kingImage, 139, 140, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawImage(this.cardBackIcons[0], 140, 142, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(this.suitIcons[0], 130, 134, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.suitIconsSelected[0], 158, 162, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.redCards[rank - 1], 130, 119, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.redCardsSelected[rank - 1], 170, 174, Graphics.TOP | Graphics.RIGHT);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Outlines the card under the cursor, 45 px wide for the last visible card, or highlights the
     * chosen menu row at y = 82 + 20 * menuIndex.
     */
    public final void drawCursor(Graphics graphics) {
        int boxWidth = 15;
        graphics.setColor(0, 0, 255);
        if(!this.menuOpen)
        {
            // After a pick shrinks a hand of 9 or fewer, the cursor steps back one column so it
            // stays on a card. For example, 5 cards with the cursor on column 4 become 4 cards
            // with the cursor on column 3.
            if(this.cursorMoved && this.cursorPos != 0 && this.myCards.size() <= 9)
                --this.cursorPos;

            if(this.myCards.size() != 0)
            {
                if(this.cursorPos == this.visibleCount - 1)
                    boxWidth = 45;
                graphics.drawRect(4 + this.cursorPos * 15, 127, boxWidth, 75);
                graphics.drawRect(5 + this.cursorPos * 15, 128, boxWidth - 2, 73);
            }
        }
        else if(this.menuOpen)
        {
            graphics.setColor(0, 0, 255);
            graphics.drawRect(5, 82 + this.menuIndex * 20, 80, 17);
            graphics.fillRect(5,  82 + this.menuIndex * 20, 80, 17);
            graphics.setColor(255, 255, 255);
            // The highlighted label is redrawn in white over the blue bar.
            switch(this.menuIndex)
            {
            case 0:
                graphics.drawString("Show All", 5, 84, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                if(this.selectedCount == 0)
                    graphics.drawString("Pass", 5, 104, Graphics.TOP | Graphics.LEFT);
                else
                    graphics.drawString("Show", 5, 104, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                // When Doubt is not allowed, the bar is filled again, so no label shows on that
                // row.
                if(this.showCardsFlag && !this.refreshNeeded)
                {
                    graphics.drawString("Doubt", 5, 124, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    graphics.setColor(0, 0, 255);
                    graphics.fillRect(5, 122, 80, 17);
                }
                break;

            case 3:
                graphics.drawString("Pause", 5, 144, Graphics.TOP | Graphics.LEFT);
                break;

            case 4:
                graphics.drawString("Cancel", 5, 164, Graphics.TOP | Graphics.LEFT);
            }
        }

        // cursorMoved is consumed here, so the step back happens once per pick.
        this.cursorMoved = false;
    }

    /**
     * Moves the card under the cursor into the claim. refreshNeeded then blocks Doubt, and
     * cursorMoved tells the next drawCursor to step back.
     */
    public final void pickCard() {
        byte index = (byte)(this.handScroll + this.cursorPos);
        this.selectedCards.addElement(this.myCards.elementAt(index));
        this.myCards.removeElementAt(index);
        ++this.selectedCount;
        this.refreshNeeded = true;
        this.cursorMoved = true;
    }

    /**
     * Gives the whole pile to the player (true) or the mobile (false), then recounts and re-sorts.
     * Setting turnNumber to 1 makes the next claim free. Giving the pile to the mobile also blocks
     * Doubt through refreshNeeded.
     */
    public final void returnCards(boolean toPlayer) {
        if(toPlayer)
        {
            for(byte index = 0; index < this.playedCards.size(); ++index)
                this.myCards.addElement(String.valueOf(this.playedCards.elementAt(index)));
            this.playedCards.removeAllElements();
        }
        else
        {
            for(byte index = 0; index < this.playedCards.size(); ++index)
                this.opponentCards.addElement(String.valueOf(this.playedCards.elementAt(index)));
            this.playedCards.removeAllElements();
            this.refreshNeeded = true;
        }
        this.recountCards();
        this.sortHand();
        this.turnNumber = 1;
    }

    /**
     * Full-screen table of how many cards of each rank the player holds: A..Q in three rows of
     * four boxes, 42 px apart across and 50 px down, with K in a last box. Counts come from
     * myRankCounts, so recountCards must run first, as Show All does.
     */
    public final void drawRankTable(Graphics graphics) {
        try
        {
            if(this.showAllImage == null)
                this.showAllImage = Image.createImage("/showAll.png");
        }
        catch(Exception ex) { }

        graphics.drawImage(this.showAllImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.addCommand(this.okCommand);
        byte rankIndex = 0;
        for(byte row = 0; row < 3; ++row)
            for(byte column = 0; column < 4; ++column) {
                graphics.drawRect(5 + column * 42, 5 + row * 50, 37, 42);
                graphics.drawString("" + this.myRankCounts[rankIndex], 10 + column * 42, 10 + row * 50, Graphics.TOP | Graphics.LEFT);
                ++rankIndex;
            }
        graphics.drawRect(131, 155, 37, 42);
        graphics.drawString("" + this.myRankCounts[12], 135, 160, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        
        byte rankLabel = 1;
        for(byte row = 0; row < 3; ++row)
            for(byte column = 0; column < 4; ++column)
            {
                // Labels run A, 2..10, J, Q across the twelve boxes; K is drawn separately for the
                // thirteenth box.
                if(rankLabel == 1)
                    graphics.drawString("A", 37 + column * 42, 44 + row * 50, Graphics.BOTTOM | Graphics.RIGHT);
                else if(rankLabel == 11)
                    graphics.drawString("J", 37 + column * 42, 44 + row * 50, Graphics.BOTTOM | Graphics.RIGHT);
                else if(rankLabel == 12)
                    graphics.drawString("Q", 37 + column * 42, 44 + row * 50, Graphics.BOTTOM | Graphics.RIGHT);
                else
                    graphics.drawString("" + rankLabel, 37 + column * 42, 44 + row * 50, Graphics.BOTTOM | Graphics.RIGHT);
                ++rankLabel;
            }

        graphics.drawString("K", 163, 194, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    }

    /**
     * Shows a set of cards as one box per distinct rank, holding its count and rank mark: the
     * first four boxes on the row at y = 121 and the rest on the row at y = 155. For example,
     * cards 303, 103 and 207 give two boxes: 2 of rank 3 and 1 of rank 7.
     */
    public final void drawCardGroups(Graphics graphics, Vector cards) {
        byte groupCount = 0;
        graphics.setColor(0, 0, 0);
        byte[] rankCounts = new byte[13];
        for(byte rank = 0; rank < 13; ++rank)
            rankCounts[rank] = 0;
        for(byte index = 0; index < cards.size(); ++index)
        {
            byte rank = (byte)(Integer.parseInt(cards.elementAt(index).toString()) % 100);
            if(rankCounts[rank - 1] == 0)
                ++groupCount;
            rankCounts[rank - 1] = (byte)(rankCounts[rank - 1] + 1);
        }
        byte topX = 7;
        byte bottomX = 7;
        byte boxesDrawn = 0;
        // Box outlines are 26 px apart, and the row changes after the fourth box.
        for(byte index = 0; index < groupCount; ++index)
        {
            if(boxesDrawn < 4)
            {
                graphics.drawRect(topX, 121, 22, 30);
                topX += 26;
            }
            else
            {
                graphics.drawRect(bottomX, 155, 22, 30);
                bottomX += 26;
            }
            ++boxesDrawn;
        }

        byte groupX = 6;
        int groupY = 120;
        byte placed = -1;
        // Each group takes the lowest rank still counted and zeroes it, so groups appear in rank
        // order and each rank appears once.
        for(byte group = 0; group < groupCount; ++group)
            for(byte rank = 0; rank < 13; ++rank)
                if(rankCounts[rank] != 0)
                {
                    // placed starts at -1 and is 3 after four groups, so the fifth group moves to
                    // the start of the second row.
                    if(placed == 3 && group > 3)
                    {
                        groupX = 6;
                        groupY = 155;
                    }
                    try
                    {
                        graphics.drawString("" + rankCounts[rank], groupX + 3, groupY + 3, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(this.redCards[rank], groupX + 22, groupY + 30, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    catch(Exception ex) { }
                    rankCounts[rank] = 0;
                    ++placed;
                    groupX += 26;
                    break;
                }
    }

    /**
     * Animation loop. Five frames each repaint the top area and wait 70 ms on this object, so
     * notifyAll can cut the wait short; during a doubt result the lower area is also repainted.
     * The pass at runCounter 0 ends the animation, clears gameThread and repaints the whole
     * screen.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        this.runCounter = 5;
        // The loop ends once runCounter is negative and gameThread no longer refers to this
        // thread.
        while(this.runCounter >= 0 || this.gameThread == current)
        {
            if(this.runCounter == 0)
            {
                try {
                    synchronized(this) {
                        this.wait(10L);
                    }
                    this.animated = false;
                }
                catch(InterruptedException ex) {
                }
                this.animated = false;
                this.gameThread = null;
                this.repaint();
            }
            else
            {
                try {
                    synchronized(this) {
                        if(this.animating) {
                            this.repaint(0, 115, 176, 93);
                            this.wait(4L);
                            this.animated = true;
                        }
                        this.repaint(0, 0, 176, 114);
                        this.wait(70L);
                    } }
                catch(InterruptedException ex) {
                }
            }
            this.runCounter--;
        }
    }

    /**
     * Decides whether the mobile doubts the player's claim. chooseAiRisk may set riskFlag at
     * random, and the count rule below sets it when the claimed count exceeds a limit reduced by
     * the mobile's own cards of that rank. doubtActive then records whether the claim was false.
     */
    public final void evaluateDoubt() {
        this.riskFlag = false;
        this.chooseAiRisk(this.turnNumber);
        this.doubtActive = false;
        // The snapshot is taken only when turnNumber is at most 2 after chooseAiRisk raised it,
        // that is, at the first claim after a reset. Later claims reuse that snapshot.
        if(this.turnNumber <= 2)
        {
            for(byte index = 0; index < 13; ++index)
                this.doubtRankCounts[index] = 0;

            for(byte index = 0; index < this.opponentCards.size(); ++index)
            {
                byte rank = (byte)(Integer.parseInt(this.opponentCards.elementAt(index).toString()) % 100);
                this.doubtRankCounts[rank - 1] = (byte)(this.doubtRankCounts[rank - 1] + 1);
            }
        }
        // Count rule. Level 1 doubts when count > 4 - held, level 5 when count > 8 - held, and any
        // other level when count > 4 + level + 1 - held. For example, at level 1, claiming 3
        // sevens while the mobile holds 2 gives 3 > 2, so it doubts.
        if(this.level == 1)
        {
            if(this.lastPlayedCount > this.threshold - this.doubtRankCounts[this.lastPlayedRank - 1])
                this.riskFlag = true;
        }
        else if(this.level != 5)
        {
            if(this.lastPlayedCount > this.threshold + this.level + 1 - this.doubtRankCounts[this.lastPlayedRank - 1])
                this.riskFlag = true;
        }
        else if(this.lastPlayedCount > this.threshold + 4 - this.doubtRankCounts[this.lastPlayedRank - 1])
        {
            this.riskFlag = true;
        }
        // The doubt succeeds if any of the claimed cards has a rank other than the named one.
        if(this.riskFlag)
            for(byte index = 0; index < this.lastPlayedCount; ++index)
            {
                byte rank = (byte)Integer.parseInt(String.valueOf(this.shownCards.elementAt(index)).substring(1));
                if(this.lastPlayedRank != rank)
                {
                    this.doubtActive = true;
                    break;
                }
                this.doubtActive = false;
            }
    }

    /**
     * Plays the mobile's turn. If its last doubt failed (riskFlag without doubtActive), it loses
     * the turn. Otherwise it names a rank and lays cards that may or may not be of that rank, or
     * it passes. The outcome is left in declaredRank, playCount, shownCards and computerPassed for
     * paint to show.
     */
    public final void computerTurn() {
        // The mobile's claim replaces whatever was on show, and Doubt becomes available to the
        // player again.
        this.shownCards.removeAllElements();
        this.refreshNeeded = false;
        this.computerSaying = true;
        this.mobilePassedLastTurn = false;
        int chance;
        if((chance = random.nextInt() % 1000) < 0)
            chance = chance * -1;
        if(this.doubtActive || !this.riskFlag)
        {
            if(this.playerPassedRecently && this.mobilePassedRecently)
            {
                this.playedCards.removeAllElements();
                System.gc();
            }

            // Free choice after both sides passed, a successful mobile doubt, turn 1, or a failed
            // player doubt: the mobile names its most held rank. Otherwise it follows the player's
            // last rank, or keeps declaredRank when that rank is 0.
            if(this.playerPassedRecently && this.mobilePassedRecently || this.doubtActive || this.turnNumber == 1 ||this.aiDoubtFlag)
            {
                this.analyzeRanks();
                this.declaredRank = this.mostHeldRank;
                this.turnNumber = 1;
                this.aiDoubtFlag = false;
            }
            else if(this.lastPlayedRank != 0)
                this.declaredRank = this.lastPlayedRank;

            // The rank chooser will open on the mobile's rank the next time the player shows.
            this.selectedRank = this.declaredRank;
            if(this.mobilePassedRecently)
                ++this.turnsSinceMobilePass;

            if(this.turnsSinceMobilePass == 2)
                this.mobilePassedRecently = false;

            // Decides aiFreeChoice for this claim, and also raises turnNumber.
            this.chooseAiRisk(this.turnNumber);
            // A hand of one rank is laid in full.
            if(this.allSameRank(this.declaredRank))
            {
                this.playCount = this.opponentRankCounts[this.declaredRank - 1];
                for(byte count = 0; count < this.playCount; ++count)
                    this.playCard(this.declaredRank);
            }
            else if(this.opponentRankCounts[this.declaredRank - 1] >= 1)
            {
                // Chance sets the count. Below 400 it lays one card. With exactly 3 held, it lays
                // 2 below 700 and otherwise 3. In any other case it lays all it holds. For
                // example, with 3 held and chance 550, it lays 2.
                if(chance < 400)
                    this.playCount = 1;
                else if(this.opponentRankCounts[this.declaredRank - 1] == 3)
                {
                    if(chance < 700)
                        this.playCount = 2;
                    else
                        this.playCount = 3;
                }
                else
                {
                    this.playCount = this.opponentRankCounts[this.declaredRank - 1];
                }
                // When aiFreeChoice is false, each card is taken from the least held rank other
                // than the named one, so the claim is false.
                for(byte count = 0; count < this.playCount; ++count)
                    if(this.aiFreeChoice)
                    {
                        this.playCard(this.declaredRank);
                    }
                    else
                    {
                        this.analyzeRanks();
                        if(this.leastHeldRank == this.declaredRank)
                        {
                            // No rank besides the named one is left, so the claim ends with the
                            // cards laid so far.
                            if(this.nextLeastHeldRank == 0)
                            {
                                this.playCount = count;
                                break;
                            }
                            this.leastHeldRank = this.nextLeastHeldRank;
                        }
                        this.playCard(this.leastHeldRank);
                    }
            }
            else
            {
                // Holding none of the named rank, the mobile lays one false card when that rank
                // was marked at deal time and chance is below 200, or when the player has one card
                // and passed recently.
                this.analyzeRanks();
                if(this.rankReserve[this.declaredRank - 1] != 0 && chance < 200)
                {
                    this.playCard(this.leastHeldRank);
                    this.playCount = 1;
                }
                else if(this.myCards.size() == 1 && this.playerPassedRecently)
                {
                    this.playCard(this.leastHeldRank);
                    this.playCount = 1;
                }
                else
                {
                    // The AI's pass sets mobilePassedRecently and resets turnsSinceMobilePass.
                    // The next two accepted plays count toward turnsSinceMobilePass, and after
                    // them mobilePassedRecently is cleared.
                    this.mobilePassedRecently = true;
                    this.refreshNeeded = true;
                    this.selectedRank = 1;
                    this.turnsSinceMobilePass = 0;
                    this.computerPassed = true;
                }
            }
        }
        else
        {
            // The mobile's doubt failed: the turn returns to the player with every phase flag
            // cleared and Doubt blocked.
            this.waitingForTurn = false;
            this.showCardsFlag = true;
            this.waitingForDoubt = false;
            this.doubtShown = false;
            this.refreshNeeded = true;
            this.computerSaying = false;
            this.doubtActive = false;
            this.riskFlag = false;
        }
        // After a pass, declaredRank 0 makes the player follow lastTurnRank.
        if(this.computerPassed)
        {
            this.shownCards.removeAllElements();
            this.mobilePassedLastTurn = true;
            this.declaredRank = 0;
        }

        // serviceRepaints runs the pending paint at once, so the claim or pass shows without
        // delay.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Chooses at random, with chance in 0..999, whether the mobile doubts (riskFlag) and whether
     * its own claim is true (aiFreeChoice), weighted by hand sizes, turn number and level. Only
     * the first matching branch applies, and turnNumber always rises by 1 at the end.
     */
    public final void chooseAiRisk(byte turn) {
        this.aiFreeChoice = true;
        int chance = random.nextInt() % 1000;
        System.out.println(chance);
        if(chance < 0)
            chance = chance * -1;
        // When the mobile has under 6 cards, the player over 10, and a claim is on show, riskFlag
        // is set exactly when a claimed card differs from the named rank.
        if(this.opponentCards.size() < 6 && this.myCards.size() > 10 && this.shownCards.size() != 0)
        {
            for(byte index = 0; index < this.lastPlayedCount; ++index)
            {
                byte rank = (byte)Integer.parseInt(String.valueOf(this.shownCards.elementAt(index)).substring(1));
                if(this.lastPlayedRank != rank)
                {
                    this.riskFlag = true;
                    break;
                }
                this.riskFlag = false;
            }
        }
        else if(chance < 300 + this.turnNumber * 20 && this.lastPlayedRank != 0 && this.opponentRankCounts[this.lastPlayedRank - 1] == 0)
        {
            // When the mobile holds none of the named rank, it doubts if chance is below 300 + 20
            // per turn, for example below 360 on turn 3.
            this.riskFlag = true;
        }
        else if(this.opponentCards.size() - this.myCards.size() > 15 + this.level * 2 - 2)
        {
            // When the mobile holds more cards than the player by over 15 + 2 * level - 2 (15 at
            // level 1), it doubts and bluffs if chance is below 300 + 40 * turn.
            if(chance < 300 + this.turnNumber * 40)
            {
                this.riskFlag = true;
                this.aiFreeChoice = false;
            }
        }
        else if(this.myCards.size() - this.opponentCards.size() > 15 + this.level * 2 - 2)
        {
            // When the player holds that many more, the limit is 300 - 20 * turn, so from turn 15
            // on this branch never doubts.
            if(chance < 300 - this.turnNumber * 20)
            {
                this.riskFlag = true;
                this.aiFreeChoice = false;
            }
        }
        else if(this.myCards.size() > 8)
        {
            // With over 8 cards in the player's hand, the turn number decides. Cases 1 and 2 run
            // on into 5 and 6 and test the same chance, so together they are one 35% test. Turns
            // 3, 4, 7 and 8 use 20%; 9 and 10 use 10% from level 5 and always doubt below it; 11
            // and 12 use 5%; 13 and 14 always doubt.
            switch(turn)
            {
            case 1:
            case 2:
                if(chance < 350)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = false;
                }

            case 5:
            case 6:
                if(chance < 350)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = false;
                }
                break;

            case 3:
            case 4:
                if(chance < 200)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = false;
                }
                break;

            case 7:
            case 8:
                if(chance < 200)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = false;
                }
                break;

            case 9:
            case 10:
                if(this.level > 4)
                {
                    if(chance < 100)
                    {
                        this.riskFlag = true;
                        this.aiFreeChoice = false;
                    }
                }
                else
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = true;
                }
                break;

            case 11:
            case 12:
                if(chance < 50)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = true;
                }
                break;

            case 13:
            case 14:
                this.riskFlag = true;
                this.aiFreeChoice = true;
            }
        }
        else if(this.myCards.size() >= 1 && this.myCards.size() <= 8)
        {
            // With 1..8 cards in the player's hand, the margin is 10 cards. The limit is 300 - 10
            // * turn when the player holds more, 300 + 40 * turn when the mobile does, and 300
            // otherwise.
            if(this.myCards.size() - this.opponentCards.size() > 10)
            {
                if(chance < 300 - this.turnNumber * 10)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = false;
                }
            }
            else if(this.opponentCards.size() - this.myCards.size() > 10)
            {
                if(chance < 300 + this.turnNumber * 40)
                {
                    this.riskFlag = true;
                    this.aiFreeChoice = false;
                }
            }
            else if(chance < 300)
            {
                this.riskFlag = true;
                this.aiFreeChoice = false;
            }
        }
        // An empty player hand always sets riskFlag, whatever was drawn above.
        if(this.myCards.size() == 0)
            this.riskFlag = true;
        ++this.turnNumber;
    }

    // Finds the opponent's most held rank and its two least held ranks (slot 0 holds a sentinel of 9).
    public final void analyzeRanks() {
        // Example: counts of 1 for rank 2, 3 for rank 5 and 1 for rank 9 give mostHeldRank 5,
        // leastHeldRank 2 and nextLeastHeldRank 9. On an empty hand, mostHeldRank stays 1.
        byte extreme;
        this.mostHeldRank = 1;
        this.leastHeldRank = 0;
        this.nextLeastHeldRank = 0;
        this.recountCards();
        this.rankTally[0] = 9;
        for(byte index = 0; index < 13; ++index)
            this.rankTally[index + 1] = this.opponentRankCounts[index];
        extreme = this.rankTally[1];
        this.mostHeldRank = 1;
        // mostHeldRank is the rank with the highest count. Ties keep the lowest rank because the
        // comparison is strict.
        for(byte index = 2; index < 14; ++index)
            if(extreme < this.rankTally[index])
            {
                extreme = this.rankTally[index];
                this.mostHeldRank = index;
            }
        extreme = this.rankTally[0];
        // leastHeldRank is the least-held rank that is not zero. If the hand is empty it stays 0.
        for(byte index = 1; index < 14; ++index)
            if(this.rankTally[index] != 0 && extreme > this.rankTally[index])
            {
                extreme = this.rankTally[index];
                this.leastHeldRank = index;
            }
        extreme = this.rankTally[0];
        // nextLeastHeldRank is the next least-held rank, excluding leastHeldRank. It is 0 when only
        // one rank remains, and computerTurn checks for that.
        for(byte index = 1; index < 14; ++index)
            if(this.rankTally[index] != 0 && index != this.leastHeldRank && extreme > this.rankTally[index])
            {
                extreme = this.rankTally[index];
                this.nextLeastHeldRank = index;
            }
    }

    /**
     * True when every card in the mobile's hand has this rank, compared through substring(1). An
     * empty hand also gives true, and computerTurn then lays its count of 0 cards.
     */
    public final boolean allSameRank(byte rank) {
        boolean same = true;
        for(byte index = 0; index < this.opponentCards.size(); ++index)
            if(rank != (byte)Integer.parseInt(String.valueOf(this.opponentCards.elementAt(index)).substring(1)))
            {
                same = false;
                break;
            }
        return same;
    }

    /**
     * Moves one card of the given rank from the mobile's hand to both the pile and the current
     * claim, trying suits 1 to 4 in order. The rank is padded to two digits, so rank 7 looks for
     * 107, 207, 307, then 407. If none is held, nothing moves, but the counts are still rebuilt.
     */
    public final void playCard(byte rank) {
        String rankText;
        if(rank <= 9)
            rankText = "0" + rank;
        else
            rankText = String.valueOf(rank);

        if(this.opponentCards.contains("1" + rankText))
        {
            this.shownCards.addElement("1" + rankText);
            this.playedCards.addElement("1" + rankText);
            this.opponentCards.removeElement("1" + rankText);
        }
        else if(this.opponentCards.contains("2" + rankText))
        {
            this.shownCards.addElement("2" + rankText);
            this.playedCards.addElement("2" + rankText);
            this.opponentCards.removeElement("2" + rankText);
        }
        else if(this.opponentCards.contains("3" + rankText))
        {
            this.shownCards.addElement("3" + rankText);
            this.playedCards.addElement("3" + rankText);
            this.opponentCards.removeElement("3" + rankText);
        }
        else
        {
            if(this.opponentCards.contains("4" + rankText))
            {
                this.shownCards.addElement("4" + rankText);
                this.playedCards.addElement("4" + rankText);
                this.opponentCards.removeElement("4" + rankText);
            }
        }
        this.recountCards();
    }

    /**
     * Clears all piles and per-round state before a new deal. Level, scores, gameOver and the
     * images are kept. drawPending true lets the mobile's first claim animate.
     */
    public final void resetGame() {
        this.myCards.removeAllElements();
        this.opponentCards.removeAllElements();
        this.selectedCards.removeAllElements();
        this.shownCards.removeAllElements();
        this.playedCards.removeAllElements();
        this.showCardsFlag = false;
        this.menuOpen = false;
        this.rankTableOpen = false;
        this.selectingCards = false;
        this.challengeFlag = false;
        this.playAccepted = false;
        this.refreshNeeded = false;
        this.animating = false;
        this.playerPassedRecently = false;
        this.levelFlag = false;
        this.waitingForTurn = false;
        this.aiDoubtFlag = false;
        this.doubtActive = false;
        this.doubtShown = false;
        this.riskFlag = false;
        this.waitingForDoubt = false;
        this.computerSaying = false;
        this.mobilePassedRecently = false;
        this.computerPassed = false;
        this.mobilePassedLastTurn = false;
        this.aiFreeChoice = true;
        this.roundOver = false;
        this.drawPending = true;
        this.handScroll = 0;
        this.cursorPos = 0;
        this.turnsSincePlayerPass = 0;
        this.turnsSinceMobilePass = 0;
        this.menuIndex = 0;
        this.selectedCount = 0;
        this.selectedRank = 1;
        this.turnNumber = 1;
        this.lastPlayedCount = 0;
        this.lastPlayedRank = 0;
        this.declaredRank = 0;
        this.lastTurnRank = 0;
    }

    // Saved layout: flags at 0..20, counters and scores at 21..38, pile sizes at 41..45, then suit/rank pairs from 46.
    public final void loadState(int startLevel) {
        // On resume, rebuilds the game from record 5 and clears the resumed flag, so a later
        // canvas deals fresh. Otherwise it starts a new game at startLevel with both scores at 0.
        if(this.midlet.resumed)
        {
            this.midlet.resumed = false;
            byte[] data = this.midlet.readBytes(5);
            // The saved piles replace the ones this canvas holds; saving leaves them in place, so
            // the game can still be drawn until the menu is shown.
            this.myCards.removeAllElements();
            this.opponentCards.removeAllElements();
            this.playedCards.removeAllElements();
            this.shownCards.removeAllElements();
            this.selectedCards.removeAllElements();
            // A flag byte of 1 means true and any other value false. Byte 20 is not read.
            this.showCardsFlag = data[0] == 1;
            this.menuOpen = data[1] == 1;
            this.rankTableOpen = data[2] == 1;
            this.selectingCards = data[3] == 1;
            this.challengeFlag = data[4] == 1;
            this.playAccepted = data[5] == 1;
            this.refreshNeeded = data[6] == 1;
            this.animating = data[7] == 1;
            this.playerPassedRecently = data[8] == 1;
            this.levelFlag = data[9] == 1;
            this.waitingForTurn = data[10] == 1;
            this.aiDoubtFlag = data[11] == 1;
            this.doubtActive = data[12] == 1;
            this.doubtShown = data[13] == 1;
            this.riskFlag = data[14] == 1;
            this.waitingForDoubt = data[15] == 1;
            this.computerSaying = data[16] == 1;
            this.mobilePassedRecently = data[17] == 1;
            this.computerPassed = data[18] == 1;
            this.aiFreeChoice = data[19] == 1;
            this.handScroll = data[21];
            this.cursorPos = data[22];
            this.turnsSincePlayerPass = data[23];
            this.turnsSinceMobilePass = data[24];
            this.menuIndex = data[25];
            this.selectedCount = data[26];
            this.selectedRank = data[27];
            this.turnNumber = data[28];
            this.lastPlayedCount = data[29];
            this.lastPlayedRank = data[30];
            this.declaredRank = data[31];
            this.lastTurnRank = data[32];
            // Scores were saved in thousands, so a stored 10 becomes 10000.
            ysScore = data[33] * 1000;
            msScore = data[34] * 1000;
            this.roundOver = data[35] == 1;
            this.gameOver = data[36] == 1;
            this.level = data[37];
            this.mobilePassedLastTurn = data[38] == 1;
            // Card pairs follow in the order myCards, opponentCards, playedCards, shownCards,
            // selectedCards, which must match saveState. A pair of suit 3 and rank 12 becomes
            // "312".
            int offset = 46;
            for(short index = 0; index < data[41]; ++index)
            {
                byte suit = data[offset];
                ++offset;
                byte rank = data[offset];
                ++offset;
                String card = String.valueOf(suit * 100 + rank);
                this.myCards.addElement(card);
            }
            for(short index = 0; index < data[42]; ++index)
            {
                byte suit = data[offset];
                ++offset;
                byte rank = data[offset];
                ++offset;
                String card = String.valueOf(suit * 100 + rank);
                this.opponentCards.addElement(card);
            }
            for(short index = 0; index < data[43]; ++index)
            {
                byte suit = data[offset];
                ++offset;
                byte rank = data[offset];
                ++offset;
                String card = String.valueOf(suit * 100 + rank);
                this.playedCards.addElement(card);
            }
            for(short index = 0; index < data[44]; ++index)
            {
                byte suit = data[offset];
                ++offset;
                byte rank = data[offset];
                ++offset;
                String card = String.valueOf(suit * 100 + rank);
                this.shownCards.addElement(card);
            }
            for(short index = 0; index < data[45]; ++index)
            {
                byte suit = data[offset];
                ++offset;
                byte rank = data[offset];
                ++offset;
                String card = String.valueOf(suit * 100 + rank);
                this.selectedCards.addElement(card);
            }
        }
        else
        {
            this.level = (byte)startLevel;
            ysScore = 0;
            msScore = 0;
            this.resetGame();
            this.dealCards();
        }
    }

    /**
     * Writes the state in the layout that loadState reads: 50 fixed bytes, then two per card. A
     * fresh 52-card deal gives 52 * 2 + 50 = 154 bytes. Bytes 39 and 40 stay 0, and byte 20
     * repeats showCardsFlag.
     */
    public final byte[] saveState() {
        byte[] data = new byte[(this.myCards.size() + this.opponentCards.size() + this.playedCards.size() + this.shownCards.size() + this.selectedCards.size()) * 2 + 50];
        data[0] = (byte)(this.showCardsFlag ? 1 : 0);
        data[1] = (byte)(this.menuOpen ? 1 : 0);
        data[2] = (byte)(this.rankTableOpen ? 1 : 0);
        data[3] = (byte)(this.selectingCards ? 1 : 0);
        data[4] = (byte)(this.challengeFlag ? 1 : 0);
        data[5] = (byte)(this.playAccepted ? 1 : 0);
        data[6] = (byte)(this.refreshNeeded ? 1 : 0);
        data[7] = (byte)(this.animating ? 1 : 0);
        data[8] = (byte)(this.playerPassedRecently ? 1 : 0);
        data[9] = (byte)(this.levelFlag ? 1 : 0);
        data[10] = (byte)(this.waitingForTurn ? 1 : 0);
        data[11] = (byte)(this.aiDoubtFlag ? 1 : 0);
        data[12] = (byte)(this.doubtActive ? 1 : 0);
        data[13] = (byte)(this.doubtShown ? 1 : 0);
        data[14] = (byte)(this.riskFlag ? 1 : 0);
        data[15] = (byte)(this.waitingForDoubt ? 1 : 0);
        data[16] = (byte)(this.computerSaying ? 1 : 0);
        data[17] = (byte)(this.mobilePassedRecently ? 1 : 0);
        data[18] = (byte)(this.computerPassed ? 1 : 0);
        data[19] = (byte)(this.aiFreeChoice ? 1 : 0);
        data[20] = (byte)(this.showCardsFlag ? 1 : 0);
        data[21] = this.handScroll;
        data[22] = this.cursorPos;
        data[23] = this.turnsSincePlayerPass;
        data[24] = this.turnsSinceMobilePass;
        data[25] = this.menuIndex;
        data[26] = this.selectedCount;
        data[27] = this.selectedRank;
        data[28] = this.turnNumber;
        data[29] = this.lastPlayedCount;
        data[30] = this.lastPlayedRank;
        data[31] = this.declaredRank;
        data[32] = this.lastTurnRank;
        // Only whole thousands are stored, so any remainder below 1000 is dropped; 5000 becomes 5.
        data[33] = (byte)(ysScore / 1000);
        data[34] = (byte)(msScore / 1000);
        data[35] = (byte)(this.roundOver ? 1 : 0);
        data[36] = (byte)(this.gameOver ? 1 : 0);
        data[37] = this.level;
        data[38] = (byte)(this.mobilePassedLastTurn ? 1 : 0);
        data[41] = (byte)this.myCards.size();
        data[42] = (byte)this.opponentCards.size();
        data[43] = (byte)this.playedCards.size();
        data[44] = (byte)this.shownCards.size();
        data[45] = (byte)this.selectedCards.size();
        // Each card is split into suit and rank, so 312 becomes 3 and 12.
        int offset = 46;
        for(short index = 0; index < data[41]; ++index)
        {
            int card = Integer.parseInt(this.myCards.elementAt(index).toString());
            data[offset] = (byte)(card / 100);
            ++offset;
            data[offset] = (byte)(card % 100);
            ++offset;
        }

        for(short index = 0; index < data[42]; ++index)
        {
            int card = Integer.parseInt(this.opponentCards.elementAt(index).toString());
            data[offset] = (byte)(card / 100);
            ++offset;
            data[offset] = (byte)(card % 100);
            ++offset;
        }

        for(short index = 0; index < data[43]; ++index)
        {
            int card = Integer.parseInt(this.playedCards.elementAt(index).toString());
            data[offset] = (byte)(card / 100);
            ++offset;
            data[offset] = (byte)(card % 100);
            ++offset;
        }

        for(short index = 0; index < data[44]; ++index)
        {
            int card = Integer.parseInt(this.shownCards.elementAt(index).toString());
            data[offset] = (byte)(card / 100);
            ++offset;
            data[offset] = (byte)(card % 100);
            ++offset;
        }

        for(short index = 0; index < data[45]; ++index)
        {
            int card = Integer.parseInt(this.selectedCards.elementAt(index).toString());
            data[offset] = (byte)(card / 100);
            ++offset;
            data[offset] = (byte)(card % 100);
            ++offset;
        }

        return data;
    }

    /**
     * When the canvas is hidden, drops the animation thread reference if an animation runs,
     * records a finished game, and frees the images. The background is loaded again by showNotify
     * or paint.
     */
    public final void hideNotify() {
        if(this.animated)
            this.gameThread = null;

        if(this.gameOver)
        {
            this.gameFinished = true;
        }
        this.showAllImage = null;
        this.optionImage = null;
        this.imageOverlay = null;
        this.backImage = null;
        System.gc();
    }

    /**
     * Reloads the background, gives gameThread a new Thread object if an animation was running,
     * and wakes any run loop waiting on this canvas.
     */
    public final void showNotify() {
        try
        {
            if(this.backImage == null)
                this.backImage = Image.createImage("/first_back.png");
        }
        catch(Exception ex) { }

        if(this.animated)
            this.gameThread = new Thread(this);

        synchronized(this)
        {
            this.notifyAll();
        }
    }

    /**
     * Draws one frame of the cover card and steps animStep. Frames 1..5 go from the player's side
     * (10,50) to the pile (70,18); 11..16 go back from the pile to the player; 21..26 go from the
     * pile to the mobile's side on the right; 31..35 go from the right to the pile. Each step
     * moves 15 px across and 8 px up or down.
     */
    public final void drawAnimation(Graphics graphics) {
        switch(this.animStep)
        {
        case 1:
            graphics.drawImage(this.coverImage, 10, 50, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 2:
            graphics.drawImage(this.coverImage, 25, 42, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 3:
            graphics.drawImage(this.coverImage, 40, 34, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 4:
            graphics.drawImage(this.coverImage, 55, 26, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 5:
            graphics.drawImage(this.coverImage, 70, 18, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        // Frames 11 and 12 both hold the card on the pile before it starts moving toward the
        // player.
        case 11:
        case 12:
            graphics.drawImage(this.coverImage, 70, 18, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 13:
            graphics.drawImage(this.coverImage, 55, 26, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 14:
            graphics.drawImage(this.coverImage, 40, 34, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 15:
            graphics.drawImage(this.coverImage, 25, 42, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        case 16:
            graphics.drawImage(this.coverImage, 10, 50, Graphics.TOP | Graphics.LEFT);
            ++this.animStep;
            break;

        // Frames 21 and 22 both hold the card at the pile, with its right edge at x = 105, before
        // it moves right.
        case 21:
        case 22:
            graphics.drawImage(this.coverImage, 105, 18, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 23:
            graphics.drawImage(this.coverImage, 120, 26, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 24:
            graphics.drawImage(this.coverImage, 135, 34, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 25:
            graphics.drawImage(this.coverImage, 150, 42, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 26:
            graphics.drawImage(this.coverImage, 165, 50, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        // Frames 31..35 reverse 22..26, bringing the mobile's card in from the right onto the
        // pile.
        case 31:
            graphics.drawImage(this.coverImage, 165, 50, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 32:
            graphics.drawImage(this.coverImage, 150, 42, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 33:
            graphics.drawImage(this.coverImage, 135, 34, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 34:
            graphics.drawImage(this.coverImage, 120, 26, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
            break;

        case 35:
            graphics.drawImage(this.coverImage, 105, 18, Graphics.TOP | Graphics.RIGHT);
            ++this.animStep;
        }
    }
}

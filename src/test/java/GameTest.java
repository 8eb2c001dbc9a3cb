/*
 * Drives a full game against the mobile through the emulator: dealing per level, picking and
 * claiming cards, passing, doubting, the rank table, round and game ends, and pausing and
 * resuming. Each test starts from the main menu given by MidletTestBase and acts only through
 * keys, commands and Options entries. It reads and sometimes sets the canvas's private fields by
 * name to check the outcome. Cards are compared as strings whose integer value modulo 100 is the
 * rank, so "207" has rank 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The game against the mobile, and the rules it rests on. */
public class GameTest extends MidletTestBase {

    /** Passes, waits for the mobile's claim and dismisses it with Ok. */
    void passAndTakeTheMobilesClaim(CardGameCanvas game) throws Exception {
        // Assumes the player has the first turn and nothing is selected, so PASS_OR_SHOW passes.
        // After Ok the mobile's cards are on the table as the claim the player answers.
        chooseOption(PASS_OR_SHOW);
        waitFor("the mobile's claim", () -> flag(game, "computerSaying"));
        assertFalse("the mobile claims after a pass on the first turn", flag(game, "computerPassed"));
        command(game.okCommand);
        assertTrue(flag(game, "showCardsFlag"));
    }

    /** Sets what the mobile has just shown face down, as its claim of the rank. */
    void mobileHasShown(CardGameCanvas game, int claimedRank, String... shown) throws Exception {
        // All fields are set in one event-thread call, so no key or paint sees a half-built claim.
        // The rank is cast to byte because reflective set only widens and would refuse an Integer
        // for a byte field.
        onEventThread(() -> {
            setField(game, "declaredRank", (byte) claimedRank);
            setField(game, "shownCards", new Vector(Arrays.asList(shown)));
            // playedCards gets its own Vector with the same cards, so the pile starts out equal to
            // the shown cards, here two cards.
            setField(game, "playedCards", new Vector(Arrays.asList(shown)));
            setField(game, "showCardsFlag", true);
            setField(game, "refreshNeeded", false);
            setField(game, "animating", false);
        });
    }

    @Test
    public void newGameShowsLoadingThenDealsTwentySixEachAtLevelOne() throws Exception {
        selectMenuItem(NEW_GAME);
        waitForScreen(midlet.loadingScreen);
        CardGameCanvas game = startGame();
        assertEquals((byte) 1, field(game, "level"));
        assertEquals(26, cards(game, "myCards").size());
        assertEquals(26, cards(game, "opponentCards").size());
    }

    @Test
    public void levelThreeDealsEightExtraCardsEach() throws Exception {
        CardGameCanvas game = startGame(LEVELS, 2);
        assertEquals((byte) 3, field(game, "level"));
        assertEquals(34, cards(game, "myCards").size());
        assertEquals(34, cards(game, "opponentCards").size());
    }

    @Test
    public void pickTakesTheCardAtTheCursorAndBackReturnsIt() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        // The cursor starts at the first card, so RIGHT, RIGHT, LEFT leaves it on index 1, the
        // card read next.
        gameKeys(RIGHT, RIGHT, LEFT);
        Object card = cards(game, "myCards").elementAt(1);
        command(game.pickCommand);
        assertEquals(Arrays.asList(card), cards(game, "selectedCards"));
        assertEquals(25, cards(game, "myCards").size());
        chooseOption(PASS_OR_SHOW);
        assertTrue(flag(game, "selectingCards"));
        // RIGHT_SOFT cancels the claim, and the picked card goes back, so the hand is at 26 again.
        gameKeys(RIGHT_SOFT);
        assertFalse(flag(game, "selectingCards"));
        assertTrue(cards(game, "selectedCards").isEmpty());
        assertTrue(cards(game, "myCards").contains(card));
        assertEquals(26, cards(game, "myCards").size());
    }

    @Test
    public void showPlaysThePickedCardsFaceDownAndTheMobileAnswers() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        Object card = cards(game, "myCards").elementAt(0);
        // SELECT picks the card under the cursor, which starts at index 0, the card read just
        // above.
        gameKeys(SELECT);
        chooseOption(PASS_OR_SHOW);
        // The claimed rank starts at 1 and each DOWN adds one, so DOWN, DOWN, UP claims 2.
        gameKeys(DOWN, DOWN, UP);
        command(game.okCommand);
        assertEquals((byte) 2, field(game, "lastPlayedRank"));
        waitFor("the mobile's answer", () -> flag(game, "doubtShown") || flag(game, "computerSaying"));
        // A doubt settles the pile at once, so the card is only looked for in the pile when the
        // mobile answered with a claim.
        if (!flag(game, "doubtShown")) {
            assertTrue(cards(game, "playedCards").contains(card));
            assertEquals(25, cards(game, "myCards").size());
        }
    }

    @Test
    public void mobilesDoubtStaysShownUntilOkAndTheLoserTakesThePile() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        // Only nextInt() is replaced, so the mobile draws 0 for its first decision and 999 after
        // that.
        onEventThread(() -> setField(game, "random", new Random() {
            int calls;

            public int nextInt() {
                return calls++ == 0 ? 0 : 999; // the mobile suspects the first claim only
            }
        }));
        // The claim starts at 1, so rank - 1 presses of DOWN make the claim equal the card's real
        // rank, an honest claim. A rank-7 card takes six presses.
        int rank = Integer.parseInt(cards(game, "myCards").elementAt(0).toString()) % 100;
        gameKeys(SELECT);
        chooseOption(PASS_OR_SHOW);
        for (int i = 1; i < rank; i++) {
            gameKeys(DOWN);
        }
        command(game.okCommand);
        waitFor("the mobile's doubt", () -> flag(game, "doubtShown"));
        // The pause checks that the doubt does not go away by itself and that the mobile does not
        // go on to claim while it is shown.
        Thread.sleep(500);
        assertTrue(flag(game, "doubtShown"));
        assertFalse(flag(game, "computerSaying"));
        // The pile held only the player's one card, so the mobile ends with 26 + 1 = 27.
        assertEquals("an honest claim: the doubter takes the pile", 27, cards(game, "opponentCards").size());
    }

    @Test
    public void passHandsTheTurnToTheMobile() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        chooseOption(PASS_OR_SHOW);
        assertTrue(flag(game, "waitingForTurn"));
        waitFor("the mobile's claim", () -> flag(game, "computerSaying"));
        // Fewer than 26 cards and a non-empty pile show that the mobile has played cards face
        // down.
        assertTrue(cards(game, "opponentCards").size() < 26);
        assertFalse(cards(game, "playedCards").isEmpty());
    }

    @Test
    public void doubtSendsThePileToTheLoser() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        passAndTakeTheMobilesClaim(game);
        Vector pile = new Vector(cards(game, "playedCards"));
        // The rank is read before the doubt so it can be compared with the ranks of the cards the
        // mobile actually showed.
        byte claimed = (Byte) field(game, "declaredRank");
        boolean honest = true;
        for (Object card : cards(game, "shownCards")) {
            honest &= Integer.parseInt(card.toString()) % 100 == claimed;
        }
        int opponentBefore = cards(game, "opponentCards").size();
        chooseOption(DOUBT);
        assertTrue(cards(game, "playedCards").isEmpty());
        if (honest) {
            // The player passed and played nothing, so after taking an honest pile the hand is 26
            // plus the pile.
            assertEquals(26 + pile.size(), cards(game, "myCards").size());
        } else {
            assertEquals(opponentBefore + pile.size(), cards(game, "opponentCards").size());
        }
    }

    @Test
    public void doubtOfAnHonestClaimGivesThePileToThePlayerAndOfABluffToTheMobile() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        // The mobile claims 5 but shows two rank-7 cards, a bluff, so the mobile takes both and
        // ends with 26 + 2 = 28.
        mobileHasShown(game, 5, "107", "207");
        chooseOption(DOUBT);
        assertEquals(28, cards(game, "opponentCards").size());
        assertEquals(26, cards(game, "myCards").size());
        assertTrue(flag(game, "challengeFlag"));
        command(game.okCommand);
        assertFalse("the player keeps the turn", flag(game, "waitingForTurn"));

        // Two rank-5 cards under a claim of 5 make an honest claim, so the doubting player takes
        // them: 26 + 2 = 28.
        mobileHasShown(game, 5, "105", "205");
        chooseOption(DOUBT);
        assertEquals(28, cards(game, "myCards").size());
        assertTrue(cards(game, "myCards").contains("205"));
        assertTrue(cards(game, "playedCards").isEmpty());
        assertFalse(flag(game, "challengeFlag"));
    }

    @Test
    public void showAllCountsEachRankOfTheHand() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        chooseOption(SHOW_ALL);
        assertTrue(flag(game, "rankTableOpen"));
        byte[] counts = (byte[]) field(game, "myRankCounts");
        Vector hand = cards(game, "myCards");
        // counts holds ranks 1 to 13 at indexes 0 to 12.
        for (int rank = 1; rank <= 13; rank++) {
            int inHand = 0;
            for (Object card : hand) {
                inHand += Integer.parseInt(card.toString()) % 100 == rank ? 1 : 0;
            }
            assertEquals("rank " + rank, inHand, counts[rank - 1]);
        }
        command(game.okCommand);
        assertFalse(flag(game, "rankTableOpen"));
    }

    @Test
    public void emptyHandWinsTheRoundNextDealsTheNextLevelAndFifteenThousandEndsTheGame() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        // Emptying the hand directly stands for winning every card away. The repaint request lets
        // the canvas act on it before roundOver is polled.
        onEventThread(() -> cards(game, "myCards").removeAllElements());
        onEventThread(game::repaint);
        waitFor("the round's end", () -> flag(game, "roundOver"));
        assertEquals(5000, CardGameCanvas.ysScore);
        assertEquals(0, CardGameCanvas.msScore);
        gameKeys(LEFT_SOFT);
        // LEFT_SOFT deals the next level. A hand of 30 fits four more cards per level: 26, 30 and
        // 34 for levels 1 to 3.
        assertEquals((byte) 2, field(game, "level"));
        assertEquals(2, midlet.currentLevel);
        assertEquals(30, cards(game, "myCards").size());
        assertFalse(flag(game, "roundOver"));

        // At 10000, one more 5000 win reaches 15000, which ends the game instead of starting a new
        // round.
        CardGameCanvas.ysScore = 10000;
        onEventThread(() -> cards(game, "myCards").removeAllElements());
        onEventThread(game::repaint);
        waitFor("the game's end", () -> flag(game, "gameOver"));
        assertEquals(15000, CardGameCanvas.ysScore);
        // The stored game is back to a single byte, its length on a first start.
        assertEquals(1, midlet.readBytes(5).length);
        gameKeys(LEFT_SOFT);
        waitForScreen(midlet.menuScreen);
        assertNull(midlet.gameScreen);
    }

    @Test
    public void pauseStoresTheGameAndResumeBringsBackTheSameHands() throws Exception {
        // Levels entry index 1 starts level 2. Index 2 starts level 3.
        CardGameCanvas game = startGame(LEVELS, 1);
        Vector mine = new Vector(cards(game, "myCards"));
        Vector theirs = new Vector(cards(game, "opponentCards"));
        chooseOption(PAUSE);
        waitForScreen(midlet.menuScreen);
        assertTrue(midlet.readBytes(5).length > 1);
        // A paused game turns the first main-menu item into Resume, which the select command
        // chooses.
        assertEquals("Resume", midlet.menuScreen.items[0]);
        command(midlet.selectCommand);
        startGame();
        assertEquals(mine, cards(game, "myCards"));
        assertEquals(theirs, cards(game, "opponentCards"));
        assertEquals((byte) 2, field(game, "level"));
        assertEquals(2, midlet.currentLevel);
    }

    @Test
    public void savedStateGivesBackTheSamePilesSelectionAndScores() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        passAndTakeTheMobilesClaim(game);
        // Two cards are picked and the claim selection is left open, so the saved state includes a
        // selection in progress.
        gameKeys(SELECT, SELECT);
        chooseOption(PASS_OR_SHOW);
        CardGameCanvas.ysScore = 5000;
        String[] piles = {"myCards", "opponentCards", "playedCards", "shownCards", "selectedCards"};
        Vector[] before = new Vector[piles.length];
        for (int i = 0; i < piles.length; i++) {
            before[i] = new Vector(cards(game, piles[i]));
        }
        Object claimed = field(game, "declaredRank");
        // Save and load run as one event, so no key or paint runs between them. ysScore is zeroed
        // first so the later check proves the score comes back from the record.
        onEventThread(() -> {
            midlet.saveRecord(game.saveState(), 5, false);
            CardGameCanvas.ysScore = 0;
            midlet.resumed = true;
            game.loadState(1);
        });
        for (int i = 0; i < piles.length; i++) {
            assertEquals(piles[i], before[i], cards(game, piles[i]));
        }
        assertEquals((byte) 2, field(game, "selectedCount"));
        assertTrue(flag(game, "selectingCards"));
        assertEquals(claimed, field(game, "declaredRank"));
        assertEquals(5000, CardGameCanvas.ysScore);
    }

    @Test
    public void claimAgainstTheTurnsRankIsRefusedWithAnAlertAndTheCardsStaySelected() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        passAndTakeTheMobilesClaim(game);
        byte turnRank = (Byte) field(game, "declaredRank");
        gameKeys(SELECT);
        chooseOption(PASS_OR_SHOW);
        // The claim must match the rank declared for the turn, and the selection starts there.
        assertEquals("the claim starts at the turn's rank", turnRank, field(game, "selectedRank"));
        gameKeys(DOWN);
        command(game.okCommand);
        waitFor("the alert", () -> midlet.display.getCurrent() instanceof Alert);
        assertTrue(midlet.alert.getString().startsWith("Say according to turn"));
        assertTrue(flag(game, "selectingCards"));
        assertEquals((byte) 1, field(game, "selectedCount"));
        assertTrue(cards(game, "playedCards").size() > 0);
        int pile = cards(game, "playedCards").size();

        onEventThread(() -> midlet.display.setCurrent(game));
        // This loop stops only when DOWN comes round to the turn's rank again. Setting the canvas
        // current first clears the alert so keys reach the game.
        while ((Byte) field(game, "selectedRank") != turnRank) {
            gameKeys(DOWN);
        }
        command(game.okCommand);
        assertFalse(flag(game, "selectingCards"));
        assertEquals(pile + 1, cards(game, "playedCards").size());
    }

    @Test
    public void ninthPickIsRefusedWithAnAlert() throws Exception {
        CardGameCanvas game = startGame(NEW_GAME);
        // The first eight picks succeed and the ninth is refused, leaving 26 - 8 = 18 cards in
        // hand.
        for (int i = 0; i < 9; i++) {
            gameKeys(SELECT);
        }
        assertEquals((byte) 8, field(game, "selectedCount"));
        assertEquals(18, cards(game, "myCards").size());
        waitFor("the alert", () -> midlet.display.getCurrent() instanceof Alert);
        assertEquals("You can not select more than eight cards", midlet.alert.getString());
    }
}

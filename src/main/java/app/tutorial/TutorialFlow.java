/*
 * Runs a scripted tutorial as a numbered step machine. Each frame, update gets the elapsed
 * milliseconds and checks whether the current step's exit condition holds; advance then moves to
 * the next step and runs its entry actions, such as dialogs, arrows, highlights, pausing and menu
 * changes. Most steps wait for the controller's sub-state to return to 0. Others wait for a player
 * state and direction, for a state to be entered and then left, for a timer, or for no monster to
 * remain. One step feeds a fixed key sequence into the game, and the final step ends with a
 * narration or a purchase attempt.
 */
package app.tutorial;

import main.GameController;
import main.Player;

public final class TutorialFlow {
    private GameController game;
    private Player player;
    /**
     * advance increments this before running the entry actions for the new value, and update tests
     * the same value for that step's exit condition.
     */
    private int step;
    private boolean active = false;
    /**
     * Shared by the timed steps 0, 18, 20 and 22. Each resets it to 0 when it fires, so the next
     * timed step starts counting from zero.
     */
    private int timer = 0;
    /**
     * Set once the player has entered the state that step 9 or 12 watches. Cleared when that step
     * completes, so the other step starts unarmed.
     */
    private boolean armed = false;
    /**
     * Position in keyPattern during step 22; put back to 0 once the last key has been released.
     */
    private int keyIndex = 0;

    // Key codes pressed and released in turn, one every 500 ms, during step 22.
    private static int[] keyPattern = {-2, -2, -2, -5, -5, -5, -2, -5, -5, -2, -5, -5, -2, -5, -5, -2, -5, -5};

    public TutorialFlow(GameController controller) {
        game = controller;
        // The player is fetched only once, so steps 3 to 6, 9 and 12 test this cached object.
        player = game.getPlayer();
        step = 0;
    }

    /**
     * Resets step and timer but not keyIndex or armed. Until this is called, update returns at
     * once.
     */
    public final void start() {
        active = true;
        step = 0;
        timer = 0;
    }

    /**
     * Leaves active unchanged, so update must not run after this while the flow is active; isIdle
     * and the step checks read game and player.
     */
    public final void release() {
        game = null;
        player = null;
    }

    public final void update(int delta) {
        if (!active) {
            return;
        }

        // Step 0 is a one-second lead-in: with 16 ms frames it fires on the 63rd call (63 × 16 =
        // 1008). The switch below then runs in the same call, already testing step 1.
        if (step == 0) {
            timer += delta;
            if (timer >= 1000) {
                advance();
                timer = 0;
            }
        }

        boolean done = false;
        switch (step) {
            case 1:
                if (isIdle()) done = true;
                break;
            case 2:
                if (isIdle()) done = true;
                break;
            case 3:
                if (player.getState() == 1 && player.getDirection() == 4) done = true;
                break;
            case 4:
                if (player.getState() == 1 && player.getDirection() == 3) done = true;
                break;
            case 5:
                if (player.getState() == 1 && player.getDirection() == 1) done = true;
                break;
            case 6:
                if (player.getState() == 1 && player.getDirection() == 2) done = true;
                break;
            case 7:
                if (isIdle()) done = true;
                break;
            case 8:
                if (isIdle()) done = true;
                break;
            case 9:
                // Being in the state only arms the step; it completes on the first update after
                // the state changes, so the player must enter the state and then leave it.
                if (player.getState() == 2) {
                    armed = true;
                }
                if (armed && player.getState() != 2) {
                    done = true;
                    armed = false;
                }
                break;
            case 10:
                if (isIdle()) done = true;
                break;
            case 11:
                if (isIdle()) done = true;
                break;
            case 12:
                if (player.getState() == 4) {
                    armed = true;
                }
                if (armed && player.getState() != 4) {
                    done = true;
                    armed = false;
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                if (isIdle()) done = true;
                break;
            // advance pauses the game on entering this step. After 1500 ms of accumulated delta
            // the step ends, and step 19 unpauses it.
            case 18:
                timer += delta;
                if (timer >= 1500) {
                    done = true;
                    timer = 0;
                }
                break;
            case 19:
                if (isIdle()) done = true;
                break;
            case 20:
                timer += delta;
                if (timer >= 1500) {
                    done = true;
                    timer = 0;
                }
                break;
            case 21:
                if (isIdle()) done = true;
                break;
            case 22:
                // Every 500 ms the previous key is released and the next is pressed. With 18
                // entries, ticks 1 to 18 press keys and tick 19 only releases the last one, so the
                // step lasts at least 19 × 500 = 9500 ms.
                timer += delta;
                if (timer >= 500) {
                    if (keyIndex < keyPattern.length) {
                        if (keyIndex > 0) {
                            game.addKeyRelease(keyPattern[keyIndex - 1]);
                        }
                        game.addKeyPress(keyPattern[keyIndex]);
                        keyIndex++;
                    } else {
                        if (keyIndex > 0) {
                            game.addKeyRelease(keyPattern[keyIndex - 1]);
                            keyIndex = 0;
                        }
                        done = true;
                    }
                    timer = 0;
                }
                break;
            case 23:
                if (isIdle()) done = true;
                break;
            case 24:
                if (isIdle()) done = true;
                break;
            case 25:
                if (isIdle()) done = true;
                break;
            case 26:
                if (isIdle()) done = true;
                break;
            case 27:
                // Completes once the controller reports no monster, whatever the sub-state is.
                if (!game.hasMonster()) done = true;
                break;
            case 28:
                if (isIdle()) done = true;
                break;
        }

        if (done) {
            advance();
        }
    }

    /**
     * Increments first, so each case handles the step being entered. update has no exit test for
     * step 29, so the flow stops there.
     */
    private void advance() {
        step++;
        switch (step) {
            case 0:
                break;
            case 1:
                game.showDialog((byte) 20);
                break;
            case 2:
                game.showDialog((byte) 21);
                break;
            case 3:
                game.getUi().showTutorialArrow(2);
                break;
            case 4:
                game.getUi().hideTutorialArrow();
                game.getUi().showTutorialArrow(1);
                break;
            case 5:
                game.getUi().hideTutorialArrow();
                game.getUi().showTutorialArrow(0);
                break;
            case 6:
                game.getUi().hideTutorialArrow();
                game.getUi().showTutorialArrow(4);
                break;
            case 7:
                showCompleteMessage();
                break;
            case 8:
                game.getUi().hideTutorialArrow();
                game.showDialog((byte) 22);
                break;
            case 9:
                game.getUi().showTutorialArrow(8);
                break;
            case 10:
                game.getUi().hideTutorialArrow();
                showCompleteMessage();
                break;
            case 11:
                game.showDialog((byte) 23);
                break;
            case 12:
                game.getUi().showTutorialArrow(8);
                game.getUi().stopTutorialArrow(3);
                break;
            case 13:
                game.getUi().hideTutorialArrow();
                showCompleteMessage();
                break;
            case 14:
                game.showDialog((byte) 24);
                game.getUi().showHighlight(game.getUi().hpBar);
                break;
            case 15:
                game.showDialog((byte) 25);
                game.getUi().hideHighlight();
                game.getUi().showHighlight(game.getUi().staminaBar);
                break;
            case 16:
                game.showDialog((byte) 26);
                game.getUi().hideHighlight();
                game.getUi().showHighlight(game.getUi().energyBar);
                break;
            case 17:
                game.showDialog((byte) 27);
                game.getUi().hideHighlight();
                game.getUi().showHighlight(game.getUi().expBar);
                break;
            case 18:
                // Clears both the static last-key record and the controller's keys before pausing,
                // so keys pressed earlier are dropped.
                GameController.clearLastKeys();
                game.clearKeys();
                game.paused = true;
                game.getUi().hideHighlight();
                game.getUi().showHighlight(game.getUi().skillSlots[0]);
                game.getUi().widenHighlight();
                break;
            case 19:
                game.paused = false;
                game.showDialog((byte) 28);
                game.getUi().hideHighlight();
                break;
            case 20:
                game.paused = true;
                game.getUi().hideHighlight();
                game.getUi().showHighlight(game.getUi().skillSlots[4]);
                break;
            case 21:
                game.paused = false;
                game.showDialog((byte) 29);
                game.getUi().hideHighlight();
                break;
            case 22:
                // Opens menu item 0 and pauses; update then plays keyPattern into the game through
                // addKeyPress and addKeyRelease.
                game.setMenuItem((byte) 0);
                game.paused = true;
                break;
            case 23:
                // Undoes step 22: unpauses, clears the scripted keys, closes the open menu and
                // refreshes the skill icons by hiding then showing them. It also forces sub-state
                // 0 before showCompleteMessage saves it.
                game.paused = false;
                GameController.clearLastKeys();
                game.clearKeys();
                game.closeMenuItem(game.currentMenu);
                game.getUi().hideButtons();
                game.getUi().hideSkillIcons();
                game.getUi().showSkillIcons();
                game.setSubState((byte) 0);
                showCompleteMessage();
                break;
            case 24:
                game.showDialog((byte) 30);
                break;
            case 25:
                game.showDialog((byte) 31);
                break;
            case 26:
                game.showDialog((byte) 32);
                break;
            case 27:
                break;
            case 28:
                game.showDialog((byte) 33);
                break;
            case 29:
                // A restarted story only shows a narration. Otherwise a purchase is attempted:
                // success finishes the dream, and failure changes to state 1 and releases the
                // game.
                if (game.storyRestarted) {
                    game.showNarration((byte) 5, (byte) 8);
                } else {
                    boolean purchased = game.buyWithSms((byte) 0);
                    if (purchased) {
                        game.finishDream();
                    } else {
                        game.changeState(1);
                        game.releaseGame();
                    }
                }
                break;
        }
    }

    private void showCompleteMessage() {
        // Saves the current sub-state, then shows the message with type 3. The step entered here
        // waits in update until getSubState() is 0 again.
        game.saveSubState();
        game.showMessage("恭喜完成^按5键继续", (byte) 3);
    }

    /**
     * The exit test for most steps: the step ends on the first update in which the controller's
     * sub-state is 0.
     */
    private boolean isIdle() {
        return game.getSubState() == 0;
    }
}

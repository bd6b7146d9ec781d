/*
 * Runs the whole solitaire app from one canvas: paint, keyPressed and the pointer callbacks all
 * switch on the integer screen, where 12 is the card table and the other values are menus, dialogs
 * and text pages, and the key handlers move between screens with setScreen. The field gameType
 * picks one of eight card games (0 to 7); 8 is the value set whenever play is left for the main
 * menu. Each game has its own draw, save, load, select and tap methods, and the shared code
 * dispatches to them by gameType. During play drawGameBoard is both renderer and game loop: each
 * repaint advances card animations held in movingCards and animQueue, and checks for a win or loss
 * once both are empty. saveGame and loadGame write a common header followed by the game's own
 * fields into record gameType + 2 of the record store, so each save method and its load method
 * must agree field by field and in the same order.
 */
package temp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Card;
import unnamed.Pile;
import unnamed.SolitaireCanvas;

public class Game extends SolitaireCanvas
{

    public Game(Solitaire8x1 solitaire8x1) {
        super(solitaire8x1);
    }

    /**
     * Turns a logical softkey id, already resolved from a physical key by keyPressed, into an
     * action on the current screen. Select reuses each screen's own key handler with KEY_NUM5, so
     * the softkey and the centre key always take the same path. Back maps a screen to its parent;
     * for example the language (3), sound (4) and reset (15) pages return to options (10), and
     * most pages reached from the main menu return to it (5). The remaining softkeys open fixed
     * screens or pause the game.
     */
    public final void handleSoftkey(int softkey) {
        if (softkey == skipSoftkey) {
            nextScreen();
            return;
        }
        if (softkey == selectSoftkey) {
            switch (screen) {
                case 3:
                    handleLanguageKey(KEY_NUM5);
                    return;
                case 4:
                    handleSoundDialogKey(KEY_NUM5);
                    return;
                case 5:
                    handleMainMenuKey(KEY_NUM5);
                    return;
                case 7:
                    handleQuitDialogKey(KEY_NUM5);
                    return;
                case 10:
                    handleOptionsMenuKey(KEY_NUM5);
                    return;
                case 15:
                    handleResetDialogKey(KEY_NUM5);
                    return;
                case 19:
                    handleResumeDialogKey(KEY_NUM5);
                    return;
                case 20:
                    handleRestartDialogKey(KEY_NUM5);
                    return;
                case 21:
                    handleLeaveDialogKey(KEY_NUM5);
                    break;
                default:
                    break;
            }
            return;
        }
        // Exit opens the quit dialog (7) from any screen, with its first item highlighted.
        if (softkey == exitSoftkey) {
            selIndex = 0;
            setScreen(7);
            return;
        }
        if (softkey == backSoftkey) {
            switch (screen) {
                case 3:
                    selIndex = 0;
                    setScreen(10);
                    break;
                case 4:
                    selIndex = 0;
                    setScreen(10);
                    break;
                case 6:
                    selIndex = 0;
                    setScreen(5);
                    break;
                case 7:
                    selIndex = 0;
                    setScreen(5);
                    break;
                case 8:
                    selIndex = 0;
                    setScreen(5);
                    break;
                case 9:
                    selIndex = 0;
                    setScreen(5);
                    break;
                case 10:
                    selIndex = 0;
                    setScreen(5);
                    break;
                case 11:
                    selIndex = 0;
                    setScreen(5);
                    break;
                case 15:
                    selIndex = 0;
                    setScreen(10);
                    break;
                // The controls page returns to the main menu when no game is in play (gameType 8)
                // and to the rules page (9) otherwise.
                case 16:
                    selIndex = 0;
                    if (gameType == 8) {
                        setScreen(5);
                        break;
                    }
                    setScreen(9);
                    break;
                // Backing out of the per-game rules page (17) cancels the start: gameType returns
                // to 8, initGame runs again and the game choice screen (6) is shown with its first
                // row highlighted.
                case 17:
                    gameType = 8;
                    initGame();
                    selIndex = 0;
                    setScreen(6);
                    break;
                case 18:
                    // Only timerPaused is cleared here; in timed mode drawGameBoard then clears
                    // timerStopped on the next frame, as long as no deal is in flight.
                    timerPaused = false;
                    setScreen(12);
                    break;
                case 19:
                    // Declining the resume dialog with Back drops to the main menu with no game in
                    // play, rather than starting the new deal.
                    gameType = 8;
                    selIndex = 0;
                    setScreen(5);
                    break;
                // Back from the restart (20) and leave (21) dialogs returns to the pause menu
                // (18), the screen both were opened from.
                case 20:
                    selIndex = 0;
                    setScreen(18);
                    break;
                case 21:
                    selIndex = 0;
                    setScreen(18);
                    break;
                default:
                    return;
            }
            return;
        }
        if (softkey == rulesSoftkey) {
            setScreen(9);
            return;
        }
        if (softkey == okSoftkey) {
            switch (screen) {
                // OK on the game choice screen copies the timer choice and then runs the same
                // start path as pressing the centre key on that screen.
                case 6:
                    timedMode = timerChoice;
                    handleGameChoiceKey(KEY_NUM5);
                    return;
                case 13:
                    handleGameOverDialogKey(KEY_NUM5);
                    break;
                case 14:
                    handleGameOverDialogKey(KEY_NUM5);
                    break;
                case 17:
                    handleGameRulesPageKey(KEY_NUM5);
                    return;
                case 18:
                    handlePauseMenuKey(KEY_NUM5);
                    return;
                default:
                    return;
            }
            return;
        }
        if (softkey == controlsSoftkey) {
            setScreen(16);
            return;
        }
        // Pausing is refused while pauseBlocked is set, while a deal is in flight, or while any
        // card is moving or queued, so this path never freezes the table with a card half way
        // through its move.
        if (softkey == menuSoftkey && !pauseBlocked && !dealInFlight && movingCount == 0 && queueCount == 0) {
            pauseGame();
        }
    }

    /**
     * Clears the whole screen with the graphics' current colour, then draws the screen chosen by
     * screen. While loading is true nothing else is drawn, not even the softkeys, so only the
     * cleared frame shows. Screens 13 and 14 share one drawer; drawGameOverDialog shows the board
     * under whichever title drawGameBoard chose.
     */
    public void paint(Graphics graphics) {
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (!loading) {
            switch (screen) {
                case 0:
                    drawProgressBar(graphics);
                    break;
                case 1:
                    drawSplash(graphics);
                    break;
                case 2:
                    if (!loading) {
                        drawIntro(graphics);
                    }
                    break;
                case 3:
                    if (!loading) {
                        drawLanguage(graphics);
                    }
                    break;
                case 4:
                    if (!loading) {
                        drawSoundDialog(graphics);
                    }
                    break;
                case 5:
                    if (!loading) {
                        drawMainMenu(graphics);
                    }
                    break;
                case 6:
                    if (!loading) {
                        drawGameChoice(graphics);
                    }
                    break;
                case 7:
                    drawQuitDialog(graphics);
                    break;
                case 8:
                    drawAboutPage(graphics);
                    break;
                case 9:
                    drawRulesPage(graphics);
                    break;
                case 10:
                    drawOptionsMenu(graphics);
                    break;
                case 11:
                    drawScoreTable(graphics);
                    break;
                case 12:
                    if (!loading) {
                        drawGameBoard(graphics);
                    }
                    break;
                case 13:
                    drawGameOverDialog(graphics);
                    break;
                case 14:
                    drawGameOverDialog(graphics);
                    break;
                case 15:
                    drawResetDialog(graphics);
                    break;
                case 16:
                    drawControlsPage(graphics);
                    break;
                case 17:
                    drawGameRulesPage(graphics);
                    break;
                case 18:
                    drawPauseMenu(graphics);
                    break;
                case 19:
                    drawResumeDialog(graphics);
                    break;
                case 20:
                    drawRestartDialog(graphics);
                    break;
                case 21:
                    drawLeaveDialog(graphics);
                    break;
                default:
                    break;
            }
        }
        if (!loading) {
            paintSoftkeys(graphics);
        }
    }

    /**
     * Entry point for hardware keys. Code -10 is dropped before anything else. getGameAction may
     * throw for a code the device has no mapping for, so gameAction then falls back to -10000, a
     * value that matches no game action and leaves the handlers to test keyCode alone. Codes -6
     * and -7 are treated as the left and right soft keys and go through handleSoftkey with
     * whatever ids those keys currently carry. The rest go to the current screen's handler.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -10) {
            return;
        }
        try {
            // Only polls the player's state; any exception from it is printed and key handling
            // carries on.
            if (player != null) {
                player.getState();
            }
        } catch (Exception e) {
            System.out.println("erreur keyPressed");
        }
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = -10000;
        }
        if (keyCode == -6) {
            handleSoftkey(leftSoftkey);
            return;
        }
        if (keyCode == -7) {
            handleSoftkey(rightSoftkey);
            return;
        }
        switch (screen) {
            case 1:
                handleSplashKey(keyCode);
                return;
            case 2:
                handleIntroKey(keyCode);
                return;
            case 3:
                handleLanguageKey(keyCode);
                return;
            case 4:
                handleSoundDialogKey(keyCode);
                return;
            case 5:
                handleMainMenuKey(keyCode);
                return;
            case 6:
                handleGameChoiceKey(keyCode);
                return;
            case 7:
                handleQuitDialogKey(keyCode);
                return;
            case 8:
                handleAboutPageKey(keyCode);
                return;
            case 9:
                handleRulesPageKey(keyCode);
                return;
            case 10:
                handleOptionsMenuKey(keyCode);
                return;
            case 11:
                handleScoreTableKey(keyCode);
                return;
            // The card table takes no key input here; during play the board is driven by touch and
            // the softkeys.
            case 12:
                return;
            case 13:
                handleGameOverDialogKey(keyCode);
                return;
            case 14:
                handleGameOverDialogKey(keyCode);
                return;
            case 15:
                handleResetDialogKey(keyCode);
                return;
            case 16:
                handleControlsPageKey(keyCode);
                return;
            case 17:
                handleGameRulesPageKey(keyCode);
                return;
            case 18:
                handlePauseMenuKey(keyCode);
                return;
            case 19:
                handleResumeDialogKey(keyCode);
                return;
            case 20:
                handleRestartDialogKey(keyCode);
                return;
            case 21:
                handleLeaveDialogKey(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Draws text 17 as the title band and text 52 as a scrolling body below the banner, using the
     * same banner drawing as the other text pages.
     */
    private void drawAboutPage(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, 17, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The banner tile images[12] is laid from both ends toward the middle while the tiled
        // width plus the centre width and both end caps stays under screenWidth. Example:
        // screenWidth 240, bannerWidth 100, tile 10, caps 20 each: i = 4 gives 100 + 80 + 40 =
        // 220, which passes, and i = 5 gives 240, which stops, so five tiles are drawn on each
        // side. The end caps and the centre image are drawn after the loop, on top of the tiles.
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3], 52, false);
    }

    /**
     * Scrolls the about text one text line at a time by moving the window firstLine..lastLine. Up
     * needs firstLine above 1 and down needs lastLine + 1 not past lineCount; both ends always
     * move together, so the number of visible lines stays the same. Example: with lineCount 30 and
     * lastLine 30, down does nothing.
     */
    private void handleAboutPageKey(int keyCode) {
        if (keyCode != KEY_NUM2 && gameAction != UP) {
            if (keyCode != KEY_NUM8 && gameAction != DOWN || lastLine + 1 > lineCount) {
                return;
            }
            firstLine++;
            lastLine++;
        } else {
            if (firstLine - 1 <= 0) {
                return;
            }
            firstLine--;
            lastLine--;
        }
    }

    /**
     * Draws the game picker: a carousel of title images with the chosen game centred and its two
     * neighbours cut off at the screen edges, a timer row showing text 35 followed by the no/yes
     * word for timerChoice, and a play row showing text 13. A highlight bar marks the row that
     * selIndex points at.
     */
    private void drawGameChoice(Graphics graphics) {
        drawBackground(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, gameChoiceTitleId, true);
        // top is the y of the title row; the timer and play rows below are laid out from it.
        int top = 3 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3];
        drawMenuBox(graphics, images[2], 0, top + titleHeight + headerHeight / 2 - 3, screenWidth, 10, 2);
        int base;
        int offset;
        int divisor;
        // base + offset / divisor is the bar's y. Row 0 gives top + (titleHeight - barHeight) / 2,
        // centring the bar on the titles; row 1 gives top + titleHeight + headerHeight / 2, which
        // is timerY; row 2 gives timerY + barHeight + headerHeight / 4, which is playY. Any change
        // to the row spacing further down must be repeated here.
        if (selIndex == 0) {
            base = top;
            offset = titleHeight - spriteRects[17][3];
            divisor = 2;
        } else {
            if (selIndex == 1) {
                base = top + titleHeight;
                offset = headerHeight;
                divisor = 2;
            } else if (selIndex == 2) {
                base = top + titleHeight + headerHeight / 2 + spriteRects[17][3];
                offset = headerHeight;
                divisor = 4;
            } else {
                base = top + titleHeight + headerHeight / 2 + 2 * spriteRects[17][3];
                offset = headerHeight;
                divisor = 2;
            }
        }
        int barY = base + offset / divisor;
        // One tile more than fits is drawn so the last, partly visible tile reaches the right
        // edge; with a 240 px screen and 36 px tiles, seven tiles cover 252 px.
        for (int col = 0; col < screenWidth / spriteRects[17][2] + 1; col++) {
            drawClipped(graphics, images[2], spriteRects[17], col * spriteRects[17][2], barY);
        }
        drawClipped(graphics, images[2], spriteRects[15], 0, barY);
        drawClipped(graphics, images[2], spriteRects[16], screenWidth - spriteRects[16][2], barY);
        // The title for gameChoice + 1 is drawn half off the left edge and the one for gameChoice
        // + 7, one step back among eight, at the right edge, matching the key handling in which
        // left moves to + 1 and right to + 7.
        drawClipped(graphics, images[10], titleRect(gameChoice), (screenWidth - titleWidth) / 2, top);
        drawClipped(graphics, images[10], titleRect((gameChoice + 1) % 8), (0 - titleWidth) / 2, top);
        drawClipped(graphics, images[10], titleRect((gameChoice + 7) % 8), screenWidth - titleWidth / 2, top);
        drawClipped(graphics, images[2], spriteRects[12], (screenWidth - titleWidth) / 2 - 2 * spriteRects[12][2], top + (this.titleHeight - spriteRects[12][3]) / 2);
        drawClipped(graphics, images[2], spriteRects[13], (screenWidth - titleWidth) / 2 + titleWidth + spriteRects[13][2], top + (this.titleHeight - spriteRects[13][3]) / 2);
        int timerY = top + (titleHeight + headerHeight / 2);
        // The label and the no/yes word are joined into one string, and the arrow sprites 12 and
        // 13 are placed from that string's measured width, so they stay just outside the text
        // whatever language is loaded.
        game.font.drawWrapped(graphics, screenWidth / 2, timerY + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, 1,
                new StringBuffer().append(game.font.texts[35]).append(game.font.texts[noYesItems[timerChoice]]).toString(), true);
        drawClipped(graphics, images[2], spriteRects[12],
                (screenWidth - ImageFont.stringWidth(new StringBuffer().append(game.font.texts[35]).append(game.font.texts[noYesItems[timerChoice]]).toString())) / 2
                - 3 * spriteRects[12][2], timerY + (spriteRects[14][3] - spriteRects[12][3]) / 2);
        drawClipped(graphics, images[2], spriteRects[13],
                (screenWidth + ImageFont.stringWidth(new StringBuffer().append(game.font.texts[35]).append(game.font.texts[noYesItems[timerChoice]]).toString())) / 2
                + 2 * spriteRects[13][2], timerY + (spriteRects[14][3] - spriteRects[13][3]) / 2);
        int playY = timerY + (spriteRects[17][3] + headerHeight / 4);
        game.font.drawWrapped(graphics, screenWidth / 2, playY + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, 1, game.font.texts[13], true);
    }

    /**
     * Up and down cycle over the three rows; down adds 1 and up adds 2, both modulo 3, so up from
     * row 0 lands on row 2. Left and right change the game on row 0 and flip the timer on row 1:
     * left adds 1 and right adds 7, which is one step back when there are eight game names. Fire
     * starts a game from any row: the choices are copied into timedMode and gameType, initGame
     * deals, and the resume dialog (19) comes first if hasSavedGame reports a save for this type;
     * otherwise image set 2 is loaded and the board (12) shown.
     */
    private void handleGameChoiceKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode != KEY_NUM6 && gameAction != RIGHT) {
                if (keyCode != KEY_NUM4 && gameAction != LEFT) {
                    if (keyCode != KEY_NUM2 && gameAction != UP) {
                        if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                            return;
                        }
                        selIndex = (selIndex + 1) % 3;
                    } else {
                        selIndex = (selIndex + 2) % 3;
                    }
                } else {
                    if (this.selIndex == 0) {
                        gameChoice = (gameChoice + 1) % gameNameIds.length;
                        return;
                    }
                    if (this.selIndex == 1) {
                        timerChoice = (timerChoice + 1) % 2;
                        return;
                    }
                }
            } else {
                if (this.selIndex == 0) {
                    gameChoice = (gameChoice + 7) % gameNameIds.length;
                    return;
                }
                if (this.selIndex == 1) {
                    timerChoice = (timerChoice + 1) % 2;
                    return;
                }
            }
            return;
        }
        timedMode = timerChoice;
        gameType = gameChoice;
        this.selIndex = 0;
        initGame();
        timerPaused = false;
        if (hasSavedGame()) {
            setScreen(19);
            return;
        }
        loadImages(2);
        setScreen(12);
    }

    /**
     * Fills the screen with colorWhite and draws images[1] centred along the top edge.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(colorWhite);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(images[1], screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    private void handleSplashKey(int keyCode) {
        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
            nextScreen();
        }
    }

    /**
     * Draws the restart question over the board; drawGameBoard also steps animations and runs the
     * win and loss check, so the table stays live under the dialog.
     */
    private void drawRestartDialog(Graphics graphics) {
        drawGameBoard(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight, restartTitleId, true);
        drawMenu(graphics, images[2], noYesItems, headerHeight + rowHeight, selIndex);
    }

    /**
     * Up and down only toggle between the two items. Yes (index 1) re-deals the same gameType with
     * initGame, reloads images with -1 and returns to play with the clock unpaused; No returns to
     * the pause menu. selIndex is reset either way so the next screen starts on its first row.
     */
    private void handleRestartDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode != KEY_NUM2 && gameAction != UP && keyCode != KEY_NUM8 && gameAction != DOWN) {
                return;
            }
            selIndex = (selIndex + 1) % 2;
        } else {
            if (selIndex == 1) {
                initGame();
                loadImages(-1);
                timerPaused = false;
                setScreen(12);
            } else {
                setScreen(18);
            }
            selIndex = 0;
        }
    }

    private void drawLeaveDialog(Graphics graphics) {
        drawGameBoard(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight, leaveTitleId, true);
        drawMenu(graphics, images[2], noYesItems, headerHeight + rowHeight, selIndex);
    }

    /**
     * Yes saves the game before anything is reset: saveGame reads the live board and nulls several
     * of its arrays, and initGame runs straight after so the state is rebuilt with gameType 8.
     * Image set 1 is loaded and the main menu shown. No returns to the pause menu.
     */
    private void handleLeaveDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode != KEY_NUM2 && gameAction != UP && keyCode != KEY_NUM8 && gameAction != DOWN) {
                return;
            }
            selIndex = (selIndex + 1) % 2;
        } else {
            if (selIndex == 1) {
                saveGame();
                gameType = 8;
                initGame();
                timerPaused = false;
                selIndex = 0;
                loadImages(1);
                setScreen(5);
            } else {
                setScreen(18);
            }
            selIndex = 0;
        }
    }

    /**
     * Renders the table and advances every moving card by one step per call, so animation speed
     * follows the paint rate. It also sets the timer state, builds the table on the first frame of
     * a new game, and, once nothing is moving or queued, checks isWon and isLost and switches to
     * screen 13 or 14. The screen != 13 and != 14 tests matter because the game-over dialog keeps
     * calling this method; without them the score would be inserted and the record cleared again
     * on every frame.
     */
    private void drawGameBoard(Graphics graphics) {
        // Untimed games (timedMode 0) keep the clock stopped; timed games restart it only when
        // neither paused nor dealing.
        if (timedMode == 0) {
            timerStopped = true;
        } else if (!timerPaused && !dealInFlight) {
            timerStopped = false;
        }
        initCardRects();
        // boardBottom is recomputed every frame from the screen height minus the counter height, a
        // sprite size, one card height and images[13]'s height; the tap methods place the down
        // scroll arrow just below boardBottom + cardHeight.
        boardBottom = screenHeight - counterHeight - spriteRects[10][2] - cardHeight;
        boardBottom -= images[13].getHeight();
        // gameLoaded is set by loadGame from the save's first field, so a restored game skips
        // initTable once and keeps its loaded layout; a fresh game runs initTable on its first
        // frame, and gameRunning stops that from happening again.
        if (gameLoaded) {
            gameLoaded = false;
            gameRunning = true;
        } else if (!gameRunning) {
            initTable();
            gameRunning = true;
        }
        drawBoard(graphics);
        if (movingCount == 0 && queueCount == 0) {
            if (isWon() && screen != 13) {
                endTitleId = winTitleId;
                // the saved game of each type lives in record gameType + 2
                clearRecord(gameType + 2);
                // finalTime keeps the clock text as it stood at the moment the game ended, before
                // the clock is stopped and paused.
                finalTime = timeText;
                insertScore();
                timerStopped = true;
                timerPaused = true;
                setScreen(13);
            } else if (isLost() && screen != 14) {
                endTitleId = loseTitleId;
                clearRecord(gameType + 2);
                finalTime = timeText;
                timerStopped = true;
                timerPaused = true;
                setScreen(14);
            }
        }
        // Queued cards are released one at a time: the head of animQueue moves into movingCards
        // only when nothing is moving, and the rest of the queue shifts down by one. A stock deal
        // to every column therefore plays as one card after another rather than all at once.
        if (queueCount != 0 && movingCount == 0) {
            movingCards[movingCount++] = animQueue[0];
            System.arraycopy(animQueue, 1, animQueue, 0, --queueCount);
        }
        if (movingCount != 0) {
            for (int i = 0; i < movingCount; i++) {
                // A null entry is the marker queued after the stock's last card; once it reaches
                // index 0 it sets stockEmptied and is removed. A null further down the array waits
                // for a later frame.
                if (movingCards[i] == null) {
                    if (i == 0) {
                        stockEmptied = true;
                        System.arraycopy(movingCards, 1, movingCards, 0, --movingCount);
                    }
                } else {
                    Card card;
                    // A flipping card shows four stages chosen by quarters of steps. With steps 4,
                    // frame 0 draws the back, frame 1 back frame 1, frame 2 face frame 1 and frame
                    // 3 the full face.
                    if ((card = movingCards[i]).flipping) {
                        if (card.frame >= 3 * card.steps / 4) {
                            drawCard(graphics, card, true, false);
                        } else if (card.frame >= card.steps / 2) {
                            drawFlipFrame(graphics, card, 2);
                        } else if (card.frame >= card.steps / 4) {
                            drawFlipFrame(graphics, card, 1);
                        } else {
                            drawFlipFrame(graphics, card, 0);
                        }
                    } else if (card.isFaceUp()) {
                        drawCard(graphics, card, true, false);
                    } else if (card.face == 0 && !card.arrived) {
                        if (card.frame >= 3 * card.steps / 4) {
                            drawCard(graphics, card, true, false);
                        } else if (card.frame >= card.steps / 2) {
                            drawFlipFrame(graphics, card, 2);
                        } else {
                            drawFlipFrame(graphics, card, 1);
                        }
                    } else if (card.face == -1) {
                        if (card.frame >= 3 * card.steps / 4) {
                            drawFlipFrame(graphics, card, 1);
                        } else if (card.frame >= card.steps / 2) {
                            drawFlipFrame(graphics, card, 2);
                        } else {
                            drawCard(graphics, card, true, false);
                        }
                    } else {
                        drawBack(graphics, card.x, card.y);
                    }
                    // advance moves the card one step and reports arrival. An arrived card leaves
                    // movingCards and its face steps from -1 to 0 or from 0 to 1, so a card dealt
                    // with face 0 ends face up. dealInFlight is cleared only when the queue is
                    // empty too; until then the timer stays stopped and the menu softkey cannot
                    // pause.
                    if (!card.flipping && card.advance()) {
                        System.arraycopy(movingCards, i + 1, movingCards, i, --movingCount - i);
                        card.moving = false;
                        card.arrived = true;
                        if (queueCount == 0) {
                            dealInFlight = false;
                        }
                        card.frame = 0;
                        if (card.face == -1) {
                            card.face = 0;
                        } else if (card.face == 0) {
                            card.face = 1;
                        }
                    } else if (card.flipping && card.arrived && ++card.frame == card.steps) {
                        card.face = 1;
                        card.flipping = false;
                        card.moving = false;
                        card.frame = 0;
                        System.arraycopy(movingCards, i + 1, movingCards, i, --movingCount - i);
                    }
                }
            }
        }
    }

    /**
     * Paints one board frame: the background, a border cut from images[22], the stock for games
     * that show one, the current game's layout and the status bar, in that order, so later parts
     * cover earlier ones.
     */
    public final void drawBoard(Graphics graphics) {
        drawBackground(graphics);
        int i = 0;
        // Top and bottom edges step across by a third of images[22]'s width and the side edges
        // step down by a third of its height, so the image is used as a three-by-three sheet with
        // the arguments picking a cell. The four corners are drawn last, over the ends of the edge
        // tiles.
        while (true) {
            if (i >= screenWidth) {
                break;
            }
            drawTile(graphics, images[22], i, 0, 1, 3, 0, 3);
            drawTile(graphics, images[22], i, screenHeight - images[22].getHeight() / 3, 1, 3, 2, 3);
            i = i + images[22].getWidth() / 3;
        }
        int j = 0;
        while (true) {
            if (j >= screenHeight) {
                break;
            }
            drawTile(graphics, images[22], 0, j, 0, 3, 1, 3);
            drawTile(graphics, images[22], screenWidth - images[22].getWidth() / 3, j, 2, 3, 1, 3);
            j = j + images[22].getHeight() / 3;
        }
        drawTile(graphics, images[22], 0, 0, 0, 3, 0, 3);
        drawTile(graphics, images[22], screenWidth - images[22].getWidth() / 3, 0, 2, 3, 0, 3);
        drawTile(graphics, images[22], 0, screenHeight - images[22].getHeight() / 3, 0, 3, 2, 3);
        drawTile(graphics, images[22], screenWidth - images[22].getWidth() / 3, screenHeight - images[22].getHeight() / 3, 2, 3, 2, 3);
        // Types 2, 3 and 7 draw no stock here; type 2 draws its own through drawPyramidStock.
        // Types 0 and 5 pass stockLeft as the count shown, the other types pass stockCount.
        if (gameType != 3 && gameType != 7 && gameType != 2) {
            drawStock(graphics, gameType != 5 && gameType != 0 ? stockCount : stockLeft, piles[0].column * columnWidth, topY, true);
        }
        switch (gameType) {
            case 0:
                drawKlondikeBoard(graphics);
                break;
            case 1:
                drawSpiderBoard(graphics);
                break;
            case 2:
                drawPyramidStock(graphics);
                drawPyramidBoard(graphics);
                break;
            case 3:
                drawFreecellBoard(graphics);
                break;
            case 4:
                drawGolfBoard(graphics);
                break;
            case 5:
                drawCanfieldBoard(graphics);
                break;
            case 6:
                drawScorpionBoard(graphics);
                break;
            case 7:
                drawPairsBoard(graphics);
                break;
            default:
                break;
        }
        drawStatusBar(graphics);
    }

    /**
     * Draws the tableau, then the foundations, runs one step of the deal animation while dealing,
     * and draws the waste last so it sits on top.
     */
    public final void drawCanfieldBoard(Graphics graphics) {
        drawCanfieldTableau(graphics);
        drawCanfieldFoundations(graphics);
        if (dealing) {
            animateCanfieldDeal();
        }
        drawCanfieldWaste(graphics);
    }

    /**
     * Writes the Canfield part of a save, after the header written by saveGame. loadCanfield reads
     * the same fields in the same order, so a field added here has to be added there at the same
     * place. Only the tableau columns in use are written: firstColumn and firstColumn + 3 to
     * firstColumn + 6, which is columns 0, 3, 4, 5 and 6 when firstColumn is 0.
     */
    public final void saveCanfield() {
        try {
            dataOut.writeInt(firstColumn);
            dataOut.writeLong(lastTapTime);
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(maxVisible);
            dataOut.writeInt(stockCount);
            dataOut.writeInt(stockLeft);
            dataOut.writeInt(wasteShown);
            dataOut.writeInt(this.foundationStart);
            dataOut.writeInt(baseRank);
            dataOut.writeBoolean(stockEmptied);
            for (int i = 0; i < tableau.length; i++) {
                if (i == firstColumn || i > firstColumn + 2 && i < firstColumn + 7) {
                    // Each pile is preceded by its length, 16 bytes plus 29 per card; the loader
                    // sizes its buffer from this value and reads it fully, so it has to equal the
                    // length toBytes returns, or every later field is read from the wrong offset.
                    dataOut.writeInt(16 + tableau[i].count * 29);
                    dataOut.write(tableau[i].toBytes());
                }
            }
            tableau = null;
            // The waste is written as a flag and then every entry of wasteCards at 29 bytes each,
            // with no length prefix. The flag tests only entry 0, so when it is true all the
            // entries must be non-null.
            if (wasteCards[0] == null) {
                dataOut.writeBoolean(false);
            } else {
                dataOut.writeBoolean(true);
                for (int i = 0; i < wasteCards.length; i++) {
                    dataOut.write(wasteCards[i].toBytes());
                }
            }
            wasteCards = null;
            for (int i = 0; i < pileColumns.length; i++) {
                dataOut.writeInt(pileColumns[i]);
            }
            // Only the stock (piles[0]) and the piles from foundationStart on are written; piles
            // between index 1 and foundationStart are not, and loadCanfield rebuilds piles[1] from
            // the stock.
            dataOut.writeInt(16 + piles[0].count * 29);
            dataOut.write(piles[0].toBytes());
            for (int index = this.foundationStart; index < piles.length; index++) {
                dataOut.writeInt(16 + piles[index].count * 29);
                dataOut.write(piles[index].toBytes());
                piles[index] = null;
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Rebuilds Canfield state from dataIn; loadGame must already have read the header and
     * allocated tableau with numCols entries. Columns that were not saved get a Pile with count
     * -1, the value the tap and deal code test to skip a column.
     */
    public final void loadCanfield() {
        wasteCards = new Card[3];
        pileColumns = new int[6];
        piles = new Pile[6];
        try {
            firstColumn = dataIn.readInt();
            lastTapTime = dataIn.readLong();
            cursorInTableau = dataIn.readBoolean();
            maxVisible = dataIn.readInt();
            stockCount = dataIn.readInt();
            stockLeft = dataIn.readInt();
            wasteShown = dataIn.readInt();
            this.foundationStart = dataIn.readInt();
            baseRank = dataIn.readInt();
            stockEmptied = dataIn.readBoolean();
            for (int i = 0; i < tableau.length; i++) {
                tableau[i] = new Pile(13, i);
                if (i != firstColumn && (i < firstColumn + 3 || i > firstColumn + 6)) {
                    tableau[i].count = -1;
                } else {
                    byte[] data = new byte[dataIn.readInt()];
                    dataIn.readFully(data);
                    tableau[i].fromBytes(data);
                }
            }
            if (dataIn.readBoolean()) {
                for (int i = 0; i < wasteCards.length; i++) {
                    wasteCards[i] = new Card();
                    byte[] data = new byte[29];
                    dataIn.readFully(data);
                    wasteCards[i].fromBytes(data);
                }
            }
            for (int i = 0; i < pileColumns.length; i++) {
                pileColumns[i] = dataIn.readInt();
            }
            piles[0] = new Pile(35, firstColumn);
            piles[1] = new Pile(35, firstColumn + 1);
            byte[] data = new byte[dataIn.readInt()];
            dataIn.readFully(data);
            piles[0].fromBytes(data);
            // The waste is not stored: it is rebuilt from the last stockCount - stockLeft entries
            // of the stock's card array, newest first. With stockCount 24 and stockLeft 20 it adds
            // cards[23], [22], [21] and [20] in that order.
            for (int i = 1; i <= stockCount - stockLeft; i++) {
                piles[1].add(piles[0].cards[stockCount - i]);
            }
            // Foundations are created at index + firstColumn + 1 before their bytes are read; with
            // firstColumn 0, pile 2 is placed at 3.
            for (int index = this.foundationStart; index < piles.length; index++) {
                piles[index] = new Pile(13, index + firstColumn + 1);
                byte[] chunk = new byte[dataIn.readInt()];
                dataIn.readFully(chunk);
                piles[index].fromBytes(chunk);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * With the cursor on the stock above the tableau, a non-empty stock deals wasteShown cards
     * through drawFromStock, and an empty stock instead clears any selection; with an empty stock
     * and no selection nothing happens. Any other position goes to canfieldTap.
     */
    public final void selectCanfield() {
        if (!cursorInTableau && cursorColumn == piles[0].column) {
            if (piles[0].count > 0) {
                drawFromStock(wasteShown);
                return;
            }
            if (selectedCard != null) {
                if (selectedCard.inTableau) {
                    Pile source;
                    // Deselecting walks down from the column's top card while the selected flag is
                    // set and stops at the first unselected card.
                    for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0 && source.cards[i].selected; i--) {
                        source.cards[i].selected = false;
                    }
                } else {
                    // A selection outside the tableau is the top of a pile; its index is column -
                    // firstColumn - 1, the inverse of the column numbering used when loadCanfield
                    // creates the foundations.
                    piles[selectedCard.column - firstColumn - 1].top().selected = false;
                }
                selectedCard = null;
                return;
            }
        } else {
            canfieldTap();
        }
    }

    /**
     * Draws the foundation, runs one deal step while dealing, then draws the tableau over it.
     */
    public final void drawGolfBoard(Graphics graphics) {
        paintFoundations(graphics, 0);
        if (dealing) {
            animateGolfDeal();
        }
        drawGolfTableau(graphics);
    }

    /**
     * Golf stores four scalars, tableau columns 1 to 7, both pile columns, and both piles (stock
     * and foundation) in full; loadGolf reads them back in the same order.
     */
    public final void saveGolf() {
        try {
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(stockCount);
            dataOut.writeInt(wasteShown);
            dataOut.writeInt(foundationStart);
            for (int i = 0; i < tableau.length; i++) {
                if (i > 0 && i < 8) {
                    dataOut.writeInt(16 + tableau[i].count * 29);
                    dataOut.write(tableau[i].toBytes());
                }
            }
            tableau = null;
            for (int i = 0; i < pileColumns.length; i++) {
                dataOut.writeInt(pileColumns[i]);
            }
            for (int i = 0; i < piles.length; i++) {
                dataOut.writeInt(16 + piles[i].count * 29);
                dataOut.write(piles[i].toBytes());
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Columns outside 1..7 become count -1 placeholders. The stock is sized to the saved
     * stockCount and the foundation to 52 cards; foundationStart is set to 1 after it has been
     * read, so piles[1] is the foundation whatever value the save held.
     */
    public final void loadGolf() {
        pileColumns = new int[2];
        piles = new Pile[2];
        try {
            cursorInTableau = dataIn.readBoolean();
            stockCount = dataIn.readInt();
            wasteShown = dataIn.readInt();
            foundationStart = dataIn.readInt();
            for (int i = 0; i < tableau.length; i++) {
                tableau[i] = new Pile(20, i);
                if (i >= 1 && i <= 7) {
                    byte[] data = new byte[dataIn.readInt()];
                    dataIn.readFully(data);
                    tableau[i].fromBytes(data);
                } else {
                    tableau[i].count = -1;
                }
            }
            for (int i = 0; i < pileColumns.length; i++) {
                pileColumns[i] = dataIn.readInt();
            }
            piles[0] = new Pile(stockCount, 3);
            foundationStart = 1;
            piles[1] = new Pile(52, 5);
            for (int i = 0; i < piles.length; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                piles[i].fromBytes(data);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Cleared when all 52 cards are on the foundation or when no column has a card left;
     * placeholder columns with count -1 count as empty.
     */
    public final boolean isGolfCleared() {
        if (piles[1].count == 52) {
            return true;
        }
        for (int i = 0; i < tableau.length; i++) {
            if (tableau[i].count > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lost only when the stock is used up, the board is not cleared, and no column's top card
     * passes golfMatch against the foundation top. While any stock card remains this is false,
     * since one can still be played.
     */
    public final boolean isGolfBlocked() {
        if (stockCount == 0 && !isGolfCleared()) {
            for (int i = 0; i < tableau.length; i++) {
                if (tableau[i].count > 0 && golfMatch(tableau[i].top(), piles[1].top())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * On the stock, the top card goes to the foundation when nothing is moving and cards remain.
     * If stockCount is 0 after that, a null marker is put straight into movingCards, which
     * drawGameBoard turns into stockEmptied. In the tableau, the column's top card moves only when
     * golfMatch allows it and nothing is moving or queued.
     */
    public final void selectGolf() {
        if (!cursorInTableau) {
            if (movingCount == 0 && stockCount > 0) {
                moveToFoundation(piles[0].top(), false);
            }
            if (stockCount == 0) {
                movingCards[movingCount++] = null;
                return;
            }
        } else if (tableau[cursorColumn].count > 0) {
            Pile pile = tableau[cursorColumn];
            if (movingCount == 0 && queueCount == 0 && golfMatch(pile.top(), piles[1].top())) {
                moveToFoundation(pile.top(), false);
            }
        }
    }

    /**
     * Draws the tableau, runs one deal step while dealing, then the foundations and the waste on
     * top.
     */
    public final void drawKlondikeBoard(Graphics graphics) {
        drawKlondikeTableau(graphics);
        if (dealing) {
            animateKlondikeDeal();
        }
        paintFoundations(graphics, 1);
        drawKlondikeWaste(graphics);
    }

    /**
     * Same layout as saveCanfield without baseRank, and the seven columns firstColumn to
     * firstColumn + 6 are all written; loadKlondike must read them in this order.
     */
    public final void saveKlondike() {
        try {
            dataOut.writeInt(firstColumn);
            dataOut.writeLong(lastTapTime);
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(maxVisible);
            dataOut.writeInt(stockCount);
            dataOut.writeInt(stockLeft);
            dataOut.writeInt(wasteShown);
            dataOut.writeInt(this.foundationStart);
            dataOut.writeBoolean(stockEmptied);
            for (int i = 0; i < tableau.length; i++) {
                if (i >= firstColumn && i <= firstColumn + 6) {
                    dataOut.writeInt(16 + tableau[i].count * 29);
                    dataOut.write(tableau[i].toBytes());
                }
            }
            tableau = null;
            if (wasteCards[0] == null) {
                dataOut.writeBoolean(false);
            } else {
                dataOut.writeBoolean(true);
                for (int i = 0; i < wasteCards.length; i++) {
                    dataOut.write(wasteCards[i].toBytes());
                }
            }
            wasteCards = null;
            for (int i = 0; i < pileColumns.length; i++) {
                dataOut.writeInt(pileColumns[i]);
            }
            dataOut.writeInt(16 + piles[0].count * 29);
            dataOut.write(piles[0].toBytes());
            for (int index = this.foundationStart; index < piles.length; index++) {
                dataOut.writeInt(16 + piles[index].count * 29);
                dataOut.write(piles[index].toBytes());
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Mirror of saveKlondike: columns firstColumn to firstColumn + 6 are read, the others become
     * count -1 placeholders, the waste is rebuilt from the stock's card array as in loadCanfield,
     * and foundations are created at index + firstColumn + 1 before their bytes are read.
     */
    public final void loadKlondike() {
        wasteCards = new Card[3];
        pileColumns = new int[6];
        piles = new Pile[6];
        try {
            firstColumn = dataIn.readInt();
            lastTapTime = dataIn.readLong();
            cursorInTableau = dataIn.readBoolean();
            maxVisible = dataIn.readInt();
            stockCount = dataIn.readInt();
            stockLeft = dataIn.readInt();
            wasteShown = dataIn.readInt();
            this.foundationStart = dataIn.readInt();
            stockEmptied = dataIn.readBoolean();
            for (int i = 0; i < tableau.length; i++) {
                tableau[i] = new Pile(20, i);
                if (i >= firstColumn && i <= firstColumn + 6) {
                    byte[] data = new byte[dataIn.readInt()];
                    dataIn.readFully(data);
                    tableau[i].fromBytes(data);
                } else {
                    tableau[i].count = -1;
                }
            }
            if (dataIn.readBoolean()) {
                for (int i = 0; i < wasteCards.length; i++) {
                    wasteCards[i] = new Card();
                    byte[] data = new byte[29];
                    dataIn.readFully(data);
                    wasteCards[i].fromBytes(data);
                }
            }
            for (int i = 0; i < pileColumns.length; i++) {
                pileColumns[i] = dataIn.readInt();
            }
            piles[0] = new Pile(35, firstColumn);
            piles[1] = new Pile(35, firstColumn + 1);
            byte[] data = new byte[dataIn.readInt()];
            dataIn.readFully(data);
            piles[0].fromBytes(data);
            for (int i = 1; i <= stockCount - stockLeft; i++) {
                piles[1].add(piles[0].cards[stockCount - i]);
            }
            for (int index = this.foundationStart; index < piles.length; index++) {
                piles[index] = new Pile(13, index + firstColumn + 1);
                byte[] chunk = new byte[dataIn.readInt()];
                dataIn.readFully(chunk);
                piles[index].fromBytes(chunk);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * With the cursor on the stock, a non-empty stock deals wasteShown cards; an empty one clears
     * any selection. Everything else goes to klondikeTap.
     */
    public final void selectKlondike() {
        if (!cursorInTableau && cursorColumn == piles[0].column) {
            if (piles[0].count > 0) {
                drawFromStock(wasteShown);
                return;
            }
            if (selectedCard != null) {
                if (selectedCard.inTableau) {
                    Pile source;
                    for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0 && source.cards[i].selected; i--) {
                        source.cards[i].selected = false;
                    }
                } else {
                    // The pile index is found from the column's offset from the first foundation's
                    // column; with foundationStart 2 in column 3, a card in column 5 maps to pile
                    // 4.
                    piles[foundationStart + selectedCard.column - piles[foundationStart].column].top().selected = false;
                }
                selectedCard = null;
                return;
            }
        } else {
            klondikeTap();
        }
    }

    /**
     * Draws the foundation, runs one deal step while dealing, then draws the pyramid grid over it.
     */
    public final void drawPyramidBoard(Graphics graphics) {
        paintFoundations(graphics, 0);
        if (dealing) {
            animatePyramidDeal();
        }
        drawPyramid(graphics);
    }

    /**
     * Writes six scalars, both pile columns, both piles, and then the 4 x 10 grid row by row, one
     * flag per slot followed by 29 card bytes when the slot holds a card. loadPyramid reads the
     * grid the same way, so the grid size must match on both sides.
     */
    public final void savePyramid() {
        try {
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(maxVisible);
            dataOut.writeInt(stockCount);
            dataOut.writeInt(wasteShown);
            dataOut.writeInt(foundationStart);
            dataOut.writeInt(peaksCleared);
            for (int i = 0; i < pileColumns.length; i++) {
                dataOut.writeInt(pileColumns[i]);
            }
            for (int i = 0; i < piles.length; i++) {
                dataOut.writeInt(16 + piles[i].count * 29);
                dataOut.write(piles[i].toBytes());
            }
            piles = null;
            for (int row = 0; row < pyramid.length; row++) {
                for (int col = 0; col < pyramid[row].length; col++) {
                    if (pyramid[row][col] != null) {
                        dataOut.writeBoolean(true);
                        dataOut.write(pyramid[row][col].toBytes());
                        pyramid[row][col] = null;
                    } else {
                        dataOut.writeBoolean(false);
                    }
                }
            }
            pyramid = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * piles ends as a two-entry array: the stock sized to the saved stockCount and the foundation
     * to 52 cards, each at its saved column. foundationStart is set to 1 after being read. Each
     * grid slot's flag decides whether 29 card bytes follow.
     */
    public final void loadPyramid() {
        piles = new Pile[9];
        pyramid = new Card[4][10];
        pileColumns = new int[2];
        try {
            cursorInTableau = dataIn.readBoolean();
            maxVisible = dataIn.readInt();
            stockCount = dataIn.readInt();
            wasteShown = dataIn.readInt();
            foundationStart = dataIn.readInt();
            peaksCleared = dataIn.readInt();
            for (int i = 0; i < pileColumns.length; i++) {
                pileColumns[i] = dataIn.readInt();
            }
            piles = new Pile[2];
            piles[0] = new Pile(stockCount, pileColumns[0]);
            foundationStart = 1;
            piles[1] = new Pile(52, pileColumns[1]);
            for (int i = 0; i < piles.length; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                piles[i].fromBytes(data);
            }
            for (int row = 0; row < pyramid.length; row++) {
                for (int col = 0; col < pyramid[row].length; col++) {
                    if (dataIn.readBoolean()) {
                        pyramid[row][col] = new Card();
                        byte[] data = new byte[29];
                        dataIn.readFully(data);
                        pyramid[row][col].fromBytes(data);
                    } else {
                        pyramid[row][col] = null;
                    }
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Off the grid, the stock top is played when nothing is moving. On the grid, the chosen card
     * goes to the foundation only when nothing is moving or queued and adjacentRank accepts it
     * against the foundation top; a card taken from row 3 adds to peaksCleared, and three of those
     * win the game (see isWon).
     */
    public final void selectPyramid() {
        if (!cursorInTableau) {
            if (movingCount == 0 && stockCount > 0) {
                movePyramidCard(piles[0].top());
                return;
            }
        } else if (movingCount == 0 && queueCount == 0 && adjacentRank(pyramid[cursorRow][cursorColumn], piles[1].top())) {
            movePyramidCard(pyramid[cursorRow][cursorColumn]);
            if (cursorRow == 3) {
                peaksCleared++;
            }
            // Each card in row r + 1 at index c lies under row r's cards c and c + 1. After taking
            // (r, c), the card at (r + 1, c - 1) is flipped if (r, c - 1) is already gone, and the
            // one at (r + 1, c) if (r, c + 1) is gone. Example: taking (1, 4) with (1, 3) empty
            // flips (2, 3). The row 3 and column 0 and 9 tests keep the indexes inside the grid.
            if (cursorColumn != 0 && cursorRow != 3 && pyramid[cursorRow][cursorColumn - 1] == null && pyramid[cursorRow + 1][cursorColumn - 1] != null) {
                flipCard(pyramid[cursorRow + 1][cursorColumn - 1]);
            }
            if (cursorColumn != 9 && cursorRow != 3 && pyramid[cursorRow][cursorColumn + 1] == null && pyramid[cursorRow + 1][cursorColumn] != null) {
                flipCard(pyramid[cursorRow + 1][cursorColumn]);
            }
        }
    }

    /**
     * Draws the completed-run piles, runs one deal step while dealing, then draws the tableau.
     */
    public final void drawScorpionBoard(Graphics graphics) {
        paintRunFoundations(graphics);
        if (dealing) {
            animateScorpionDeal();
        }
        drawScorpionTableau(graphics);
    }

    /**
     * Writes nine scalars, then the seven columns firstColumn to firstColumn + 6 (i > firstColumn
     * - 1 is the same lower bound), then every pile; loadScorpion must read them in this order.
     */
    public final void saveScorpion() {
        try {
            dataOut.writeInt(firstColumn);
            dataOut.writeLong(lastTapTime);
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(maxVisible);
            dataOut.writeInt(stockCount);
            dataOut.writeInt(foundationStart);
            dataOut.writeInt(completedRuns);
            dataOut.writeInt(autoColumn);
            dataOut.writeBoolean(stockEmptied);
            for (int i = 0; i < tableau.length; i++) {
                if (i > firstColumn - 1 && i < firstColumn + 7) {
                    dataOut.writeInt(16 + tableau[i].count * 29);
                    dataOut.write(tableau[i].toBytes());
                }
            }
            tableau = null;
            for (int i = 0; i < piles.length; i++) {
                dataOut.writeInt(16 + piles[i].count * 29);
                dataOut.write(piles[i].toBytes());
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Used columns get room for 104 cards; the others get an empty Pile marked count -1. The stock
     * is sized to the saved stockCount and the other piles are created at index + firstColumn + 2
     * before all piles are read.
     */
    public final void loadScorpion() {
        piles = new Pile[5];
        try {
            firstColumn = dataIn.readInt();
            lastTapTime = dataIn.readLong();
            cursorInTableau = dataIn.readBoolean();
            maxVisible = dataIn.readInt();
            stockCount = dataIn.readInt();
            this.foundationStart = dataIn.readInt();
            completedRuns = dataIn.readInt();
            autoColumn = dataIn.readInt();
            stockEmptied = dataIn.readBoolean();
            for (int i = 0; i < tableau.length; i++) {
                if (i >= firstColumn && i <= firstColumn + 6) {
                    tableau[i] = new Pile(104, i);
                    byte[] data = new byte[dataIn.readInt()];
                    dataIn.readFully(data);
                    tableau[i].fromBytes(data);
                } else {
                    tableau[i] = new Pile();
                    tableau[i].count = -1;
                }
            }
            piles[0] = new Pile(stockCount, firstColumn);
            for (int index = this.foundationStart; index < piles.length; index++) {
                piles[index] = new Pile(13, index + firstColumn + 2);
            }
            for (int i = 0; i < piles.length; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                piles[i].fromBytes(data);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * In the tableau, the first call selects every card from the cursor row to the top of the
     * column. The second call either cancels (the column whose top is selected was tapped again),
     * moves the cards with moveSequence when the target is empty and the selection starts with a
     * king (rank 13) or when scorpionFollows accepts it on the target top, or else drops the
     * selection. Off the tableau it drops any selection and deals the stock.
     */
    public final void selectScorpion() {
        Pile pile = tableau[cursorColumn];
        if (cursorInTableau) {
            if (selectedCard != null) {
                if (pile.count > 0 && pile.top().selected) {
                    for (int i = pile.count - 1; i >= 0 && pile.cards[i].selected; i--) {
                        pile.cards[i].selected = false;
                    }
                    selectedCard = null;
                    return;
                }
                if ((pile.count != 0 || selectedCard.rank != 13) && (pile.count <= 0 || !scorpionFollows(selectedCard, pile.top()))) {
                    Pile source;
                    for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0 && source.cards[i].selected; i--) {
                        source.cards[i].selected = false;
                    }
                    selectedCard = null;
                    return;
                }
                moveSequence();
                // After a move, a column ending in an ace (rank 1) is scanned downward while the
                // cards are face up and each follows the next; if the scan stops on a king, the
                // column holds a full run, autoColumn points at it and completedRuns grows. Four
                // runs win the game.
                if (pile.count > 0 && pile.top().rank == 1) {
                    int i;
                    for (i = pile.count - 1; i > 0 && pile.cards[i - 1].isFaceUp() && scorpionFollows(pile.cards[i], pile.cards[i - 1]); i--) {}
                    if (pile.cards[i].rank == 13) {
                        autoColumn = cursorColumn;
                        completedRuns++;
                    }
                    return;
                }
            } else if (pile.count > 0) {
                // cursorRow counts from the first visible card, so pile.first is added to reach
                // the absolute card index.
                for (int i = cursorRow + pile.first; i < pile.count; i++) {
                    pile.cards[i].selected = true;
                }
                selectedCard = pile.cards[cursorRow + pile.first];
                return;
            }
        } else {
            if (selectedCard != null) {
                Pile source;
                for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0 && source.cards[i].selected; i--) {
                    source.cards[i].selected = false;
                }
                selectedCard = null;
            }
            // Stock cards are dealt to successive columns from column 0, skipping columns marked
            // -1, until stockCount reaches 0. Each card moves in 2 steps in fixed point with 8
            // fraction bits: the step is ((targetX - x) << 8) / steps, so a 40 px move gives 5120
            // per step, which is 20 px. Each card is queued, so they fly one after another.
            int i = 0;
            while (stockCount > 0) {
                Pile stack;
                if ((stack = tableau[i]).count != -1) {
                    Card card = piles[0].top();
                    stockCount--;
                    stack.add(card);
                    piles[0].removeTop();
                    card.fixedX = card.x << 8;
                    card.fixedY = card.y << 8;
                    card.targetX = i * columnWidth;
                    // Target y: an empty column takes tableauY. A column still within maxVisible
                    // whose window ends at the previous top card (with first at 0, last equals
                    // count - 2) stacks the new card 10 px lower, the row spacing the tap methods
                    // assume; otherwise the card lands on the last visible card's y.
                    if (stack.count == 1) {
                        card.targetY = tableauY;
                    } else if (stack.count - 1 <= maxVisible && stack.last + stack.first == stack.count - 2) {
                        card.targetY = stack.cards[stack.last].y + 10;
                    } else {
                        card.targetY = stack.cards[stack.last].y;
                    }
                    card.steps = 2;
                    card.frame = 0;
                    card.stepX = (card.targetX - card.x << 8) / card.steps;
                    card.stepY = (card.targetY - card.y << 8) / card.steps;
                    card.face = 1;
                    card.inTableau = true;
                    card.selected = false;
                    card.column = i;
                    card.moving = true;
                    animQueue[queueCount++] = card;
                    refreshPile(i);
                    // When the stock runs out, a null marker is queued after the last card, and
                    // drawGameBoard turns it into stockEmptied when its turn comes.
                    if (piles[0].count == 0) {
                        animQueue[queueCount++] = null;
                    }
                }
                i++;
            }
            // A deal can complete a run in any column, so every column is checked; the cursor ends
            // on the last completed column found.
            for (int column = 0; column < numCols; column++) {
                Pile run = tableau[column];
                if (run.count > 0 && run.top().rank == 1) {
                    int j;
                    for (j = run.count - 1; j > 0 && run.cards[j - 1].isFaceUp() && scorpionFollows(run.cards[j], run.cards[j - 1]); j--) {}
                    if (run.cards[j].rank == 13) {
                        cursorColumn = column;
                        cursorRow = tableau[column].count - 1;
                        cursorInTableau = true;
                        autoColumn = column;
                        completedRuns++;
                    }
                }
            }
        }
    }

    /**
     * Draws the completed-run piles, runs one deal step while dealing, then draws the tableau.
     */
    public final void drawSpiderBoard(Graphics graphics) {
        paintRunFoundations(graphics);
        if (dealing) {
            animateSpiderDeal();
        }
        drawSpiderTableau(graphics);
    }

    /**
     * Spider writes every tableau column, since none are placeholders, and then every pile;
     * loadSpider reads them in this order.
     */
    public final void saveSpider() {
        try {
            dataOut.writeLong(lastTapTime);
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(maxVisible);
            dataOut.writeInt(stockCount);
            dataOut.writeInt(foundationStart);
            dataOut.writeInt(completedRuns);
            dataOut.writeInt(autoColumn);
            dataOut.writeBoolean(stockEmptied);
            for (int i = 0; i < tableau.length; i++) {
                dataOut.writeInt(16 + tableau[i].count * 29);
                dataOut.write(tableau[i].toBytes());
            }
            tableau = null;
            for (int i = 0; i < piles.length; i++) {
                dataOut.writeInt(16 + piles[i].count * 29);
                dataOut.write(piles[i].toBytes());
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * After each column is read, updateRunStart recomputes its runStart, which is not stored. The
     * stock is created as Pile(50, 0) and the other piles at index + 1 before all piles are read.
     */
    public final void loadSpider() {
        piles = new Pile[9];
        try {
            lastTapTime = dataIn.readLong();
            cursorInTableau = dataIn.readBoolean();
            maxVisible = dataIn.readInt();
            stockCount = dataIn.readInt();
            this.foundationStart = dataIn.readInt();
            completedRuns = dataIn.readInt();
            autoColumn = dataIn.readInt();
            stockEmptied = dataIn.readBoolean();
            for (int i = 0; i < tableau.length; i++) {
                tableau[i] = new Pile(104, i);
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                tableau[i].fromBytes(data);
                updateRunStart(i);
            }
            piles[0] = new Pile(50, 0);
            for (int index = this.foundationStart; index < piles.length; index++) {
                piles[index] = new Pile(13, index + 1);
            }
            for (int i = 0; i < piles.length; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                piles[i].fromBytes(data);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * In the tableau, the first call selects a run through selectSpiderRun. The second call
     * cancels on the selected column, drops the selection when the target has cards and
     * spiderFollows rejects the selected card on its top, and otherwise moves the run; an empty
     * column accepts any selection. After the move both columns' runStart is refreshed, and a
     * column whose run starts with a king and ends with an ace of the same suit counts as
     * completed; eight runs win. Off the tableau it drops any selection and deals.
     */
    public final void selectSpider() {
        Pile pile = tableau[cursorColumn];
        if (cursorInTableau) {
            if (selectedCard != null) {
                if (pile.count > 0 && pile.top().selected) {
                    for (int i = pile.count - 1; i >= 0 && pile.cards[i].selected; i--) {
                        pile.cards[i].selected = false;
                    }
                    selectedCard = null;
                    return;
                }
                if (pile.count != 0 && (pile.count <= 0 || !spiderFollows(selectedCard, pile.top()))) {
                    Pile source;
                    for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0 && source.cards[i].selected; i--) {
                        source.cards[i].selected = false;
                    }
                    selectedCard = null;
                    return;
                }
                // The source column is kept before moveSequence runs, so its runStart can be
                // refreshed after the cards have left it.
                int sourceColumn = selectedCard.column;
                moveSequence();
                updateRunStart(sourceColumn);
                updateRunStart(cursorColumn);
                if (pile.runStart.rank == 13 && pile.top().rank == 1 && pile.runStart.suit == pile.top().suit) {
                    autoColumn = cursorColumn;
                    completedRuns++;
                }
                return;
            }
            if (pile.count > 0) {
                selectSpiderRun();
                return;
            }
        } else {
            if (selectedCard != null) {
                Pile source;
                for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0 && source.cards[i].selected; i--) {
                    source.cards[i].selected = false;
                }
                selectedCard = null;
            }
            // A stock deal puts one card on each of the numCols columns, so each deal uses numCols
            // stock cards. Each card starts with face 0 and a 4-step move, so it turns over in
            // flight and ends face up on arrival. A null marker follows the card that empties the
            // stock.
            if (piles[0].count > 0) {
                for (int i = 0; i < numCols; i++) {
                    Card card = piles[0].top();
                    Pile stack = tableau[i];
                    stockCount--;
                    stack.add(card);
                    updateRunStart(i);
                    piles[0].removeTop();
                    card.fixedX = card.x << 8;
                    card.fixedY = card.y << 8;
                    card.targetX = i * columnWidth;
                    if (stack.count == 1) {
                        card.targetY = tableauY;
                    } else if (stack.count - 1 <= maxVisible && stack.last + stack.first == stack.count - 2) {
                        card.targetY = stack.cards[stack.last].y + 10;
                    } else {
                        card.targetY = stack.cards[stack.last].y;
                    }
                    moveDistance = Math.abs(card.targetX - card.x) + Math.abs(card.targetY - card.y);
                    card.steps = 4;
                    card.frame = 0;
                    card.stepX = (card.targetX - card.x << 8) / card.steps;
                    card.stepY = (card.targetY - card.y << 8) / card.steps;
                    card.face = 0;
                    card.inTableau = true;
                    card.selected = false;
                    card.column = i;
                    card.moving = true;
                    animQueue[queueCount++] = card;
                    refreshPile(i);
                    if (piles[0].count == 0) {
                        animQueue[queueCount++] = null;
                    }
                }
                // The deal can complete runs anywhere, so every column is checked afterwards; the
                // cursor ends on the last completed column found.
                for (int i = 0; i < numCols; i++) {
                    Pile stack;
                    if ((stack = tableau[i]).runStart.rank == 13 && stack.top().rank == 1 && stack.runStart.suit == stack.top().suit) {
                        cursorColumn = i;
                        cursorRow = tableau[i].count - 1;
                        cursorInTableau = true;
                        autoColumn = i;
                        completedRuns++;
                    }
                }
            }
        }
    }

    /**
     * Draws the tableau and the foundations, runs one deal step while dealing, then draws the
     * single-card piles.
     */
    public final void drawFreecellBoard(Graphics graphics) {
        drawFreecellTableau(graphics);
        paintFoundations(graphics, 1);
        if (dealing) {
            animateFreecellDeal();
        }
        drawFreeCells(graphics);
    }

    /**
     * Skips columns firstColumn - 1 and firstColumn + 8, which loadFreecell marks -1, and writes
     * the eight pile columns and every pile; loadFreecell must read them in this order.
     */
    public final void saveFreecell() {
        try {
            dataOut.writeInt(firstColumn);
            dataOut.writeLong(lastTapTime);
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(maxVisible);
            dataOut.writeInt(foundationStart);
            dataOut.writeInt(moveCapacity);
            dataOut.writeInt(emptyColumns);
            dataOut.writeInt(maxRank);
            for (int i = 0; i < tableau.length; i++) {
                if (i != firstColumn - 1 && i != firstColumn + 8) {
                    dataOut.writeInt(16 + tableau[i].count * 29);
                    dataOut.write(tableau[i].toBytes());
                }
            }
            tableau = null;
            for (int i = 0; i < pileColumns.length; i++) {
                dataOut.writeInt(pileColumns[i]);
            }
            for (int i = 0; i < piles.length; i++) {
                dataOut.writeInt(16 + piles[i].count * 29);
                dataOut.write(piles[i].toBytes());
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Piles before foundationStart hold one card each and the rest up to 13, each placed at its
     * saved column before its bytes are read.
     */
    public final void loadFreecell() {
        pileColumns = new int[8];
        piles = new Pile[8];
        try {
            firstColumn = dataIn.readInt();
            lastTapTime = dataIn.readLong();
            cursorInTableau = dataIn.readBoolean();
            maxVisible = dataIn.readInt();
            this.foundationStart = dataIn.readInt();
            moveCapacity = dataIn.readInt();
            emptyColumns = dataIn.readInt();
            maxRank = dataIn.readInt();
            for (int i = 0; i < tableau.length; i++) {
                tableau[i] = new Pile(20, i);
                if (i != firstColumn - 1 && i != firstColumn + 8) {
                    byte[] data = new byte[dataIn.readInt()];
                    dataIn.readFully(data);
                    tableau[i].fromBytes(data);
                } else {
                    tableau[i].count = -1;
                }
            }
            for (int i = 0; i < pileColumns.length; i++) {
                pileColumns[i] = dataIn.readInt();
            }
            for (int i = 0; i < this.foundationStart; i++) {
                piles[i] = new Pile(1, pileColumns[i]);
            }
            for (int index = this.foundationStart; index < piles.length; index++) {
                piles[index] = new Pile(13, pileColumns[index]);
            }
            for (int i = 0; i < piles.length; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                piles[i].fromBytes(data);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Draws the grid of cells, runs one deal step while dealing, then draws the discard pile.
     */
    public final void drawPairsBoard(Graphics graphics) {
        drawPairsCells(graphics);
        if (dealing) {
            animatePairsDeal();
        }
        drawPairsDiscard(graphics);
    }

    /**
     * Writes three scalars, the 4 x 4 grid of cells row by row, then the single discard pile;
     * loadPairs reads them in this order.
     */
    public final void savePairs() {
        try {
            dataOut.writeBoolean(cursorInTableau);
            dataOut.writeInt(foundationStart);
            dataOut.writeInt(selectedCellRow);
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[row].length; col++) {
                    dataOut.writeInt(16 + cells[row][col].count * 29);
                    dataOut.write(cells[row][col].toBytes());
                }
            }
            cells = null;
            for (int i = 0; i < piles.length; i++) {
                dataOut.writeInt(16 + piles[i].count * 29);
                dataOut.write(piles[i].toBytes());
            }
            piles = null;
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LA SAUVEGARDE DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Each cell holds up to two cards and is created with row + 2 as its second argument; the
     * discard pile holds up to 32. Everything is read in savePairs' order.
     */
    public final void loadPairs() {
        piles = new Pile[1];
        cells = new Pile[4][4];
        try {
            cursorInTableau = dataIn.readBoolean();
            foundationStart = dataIn.readInt();
            selectedCellRow = dataIn.readInt();
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[row].length; col++) {
                    cells[row][col] = new Pile(2, row + 2);
                    byte[] data = new byte[dataIn.readInt()];
                    dataIn.readFully(data);
                    cells[row][col].fromBytes(data);
                }
            }
            piles[0] = new Pile(32, 8);
            for (int i = 0; i < piles.length; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                piles[i].fromBytes(data);
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR PENDANT LE CHARGEMENT DU JEU");
            e.printStackTrace();
            return;
        }
    }

    /**
     * A first tap selects the top card of the tapped cell and remembers its row in
     * selectedCellRow. A second tap on the same card deselects it; on a card of the same rank
     * (sameRank) both cards are discarded, and any cell that then holds one card has it turned
     * over by flipCard; on any other card the selection is dropped. With 32 cards on the discard
     * pile the game is won.
     */
    public final void selectPairs() {
        Pile pile = cells[cursorColumn][cursorRow];
        if (selectedCard != null) {
            if (pile.count > 0 && pile.top().selected) {
                pile.top().selected = false;
                selectedCard = null;
                selectedCellRow = -1;
            } else if (pile.count > 0 && sameRank(selectedCard, pile.top())) {
                int sourceColumn = selectedCard.column;
                discardCard(selectedCard, selectedCellRow);
                discardCard(pile.top(), -1);
                // The source cell is cells[column of the selected card][selectedCellRow], the same
                // [column][row] order used for the tapped cell.
                if (cells[sourceColumn][selectedCellRow].count == 1) {
                    flipCard(cells[sourceColumn][selectedCellRow].top());
                }
                if (pile.count == 1) {
                    flipCard(pile.top());
                }
                selectedCard = null;
                selectedCellRow = -1;
            } else {
                cells[selectedCard.column][selectedCellRow].top().selected = false;
                selectedCard = null;
                selectedCellRow = -1;
            }
        } else {
            if (pile.count <= 0) {
                return;
            }
            pile.top().selected = true;
            selectedCard = pile.top();
            selectedCellRow = cursorRow;
        }
    }

    /**
     * With no game in play (gameType 8) the page browses every game's rules, using selIndex as the
     * game and showing a name row with arrows; during a game it shows that game's rules without
     * the name row.
     */
    private void drawRulesPage(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, rulesTitleId, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        drawGameText(graphics, 0, 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3], rulesTextIds, gameType == 8 ? selIndex : gameType, gameType != 8);
    }

    /**
     * Up and down scroll the text. Left and right switch games only when no game is in play: left
     * adds 7 and right adds 1, modulo the number of rule texts. setScroll then resets scrolling
     * for the new text, given the height left below the header, banner, name row and panel edges.
     */
    private void handleRulesPageKey(int keyCode) {
        if (keyCode != KEY_NUM2 && gameAction != UP) {
            if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                if (keyCode != KEY_NUM6 && gameAction != RIGHT || gameType != 8) {
                    if (keyCode != KEY_NUM4 && gameAction != LEFT || gameType != 8) {
                        return;
                    }
                    selIndex = (selIndex + 7) % rulesTextIds.length;
                } else {
                    selIndex = (selIndex + 1) % rulesTextIds.length;
                }
                setScroll(screenHeight - (bannerHeight / 2 + 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3] + spriteRects[2][3] + spriteRects[14][3]),
                        rulesTextIds[this.selIndex]);
            } else if (lastLine + 1 <= lineCount) {
                firstLine++;
                lastLine++;
                return;
            }
        } else if (firstLine - 1 > 0) {
            firstLine--;
            lastLine--;
            return;
        }
    }

    /**
     * Shows the rules of gameChoice, the game about to start, without a game browser row.
     */
    private void drawGameRulesPage(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, rulesTitleId, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        drawGameText(graphics, 0, 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3], rulesTextIds, gameChoice, true);
    }

    /**
     * Fire leaves for the board after loading image set 2; up and down scroll the text in the same
     * way as the about page.
     */
    private void handleGameRulesPageKey(int keyCode) {
        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
            loadImages(2);
            setScreen(12);
        }
        if (keyCode != KEY_NUM2 && gameAction != UP) {
            if (keyCode != KEY_NUM8 && gameAction != DOWN || lastLine + 1 > lineCount) {
                return;
            }
            firstLine++;
            lastLine++;
        } else {
            if (firstLine - 1 <= 0) {
                return;
            }
            firstLine--;
            lastLine--;
        }
    }

    /**
     * Shows the controls text for the current game, or for selIndex when no game is in play.
     */
    private void drawControlsPage(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, controlsTitleId, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3], controlsTextIds[gameType == 8 ? selIndex : gameType], false);
    }

    /**
     * Scrolls the controls text exactly as the about page scrolls its text.
     */
    private void handleControlsPageKey(int keyCode) {
        if (keyCode != KEY_NUM2 && gameAction != UP) {
            if (keyCode != KEY_NUM8 && gameAction != DOWN || lastLine + 1 > lineCount) {
                return;
            }
            firstLine++;
            lastLine++;
        } else {
            if (firstLine - 1 <= 0) {
                return;
            }
            firstLine--;
            lastLine--;
        }
    }

    /**
     * Draws the resume question and its two choices; the menu starts three rows below the header.
     */
    private void drawResumeDialog(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, resumeTitleId, true);
        drawMenu(graphics, images[2], resumeItems, headerHeight + 3 * rowHeight, selIndex);
    }

    /**
     * Up and down toggle between the two items. On fire, item 0 restores the saved game with
     * loadGame; the other item keeps the fresh deal that handleGameChoiceKey has just set up. Both
     * then load image set 2 and show the board.
     */
    private void handleResumeDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM8 || gameAction == DOWN) {
                selIndex = (selIndex + 1) % 2;
            }
            return;
        }
        if (selIndex == 0) {
            loadGame();
        }
        loadImages(2);
        setScreen(12);
    }

    /**
     * Draws text 42 wrapped over as many text lines as it needs, then the no and yes rows under
     * it. The highlight bar is drawn at row lines + selIndex, so it follows the choice whatever
     * the text's length.
     */
    private void drawResetDialog(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, resetTitleId, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        int lines = ImageFont.lineCount(screenWidth, game.font.texts[42]);
        int top = 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3];
        drawPanel(graphics, 0, top, -1, -1);
        int textTop = top + spriteRects[2][3];
        game.font.drawWrapped(graphics, screenWidth / 2, textTop + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, lines, game.font.texts[42], true);
        for (int col = 0; col < screenWidth / spriteRects[17][2]; col++) {
            drawClipped(graphics, images[2], spriteRects[17], col * spriteRects[17][2], textTop + lines * spriteRects[14][3] + selIndex * spriteRects[14][3]);
        }
        game.font.drawWrapped(graphics, screenWidth / 2, textTop + lines * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, lines,
                game.font.texts[noYesItems[0]], true);
        game.font.drawWrapped(graphics, screenWidth / 2, textTop + (lines + 1) * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, lines,
                game.font.texts[noYesItems[1]], true);
    }

    /**
     * Up and down toggle between no and yes. Yes (index 1) wipes the scores with resetScores;
     * either way the options menu (10) is shown again.
     */
    private void handleResetDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM8 || gameAction == DOWN) {
                selIndex = (selIndex + 1) % 2;
            }
            return;
        }
        if (selIndex == 1) {
            selIndex = 0;
            resetScores();
        }
        setScreen(10);
    }

    /**
     * Draws the quit question and its no/yes menu.
     */
    private void drawQuitDialog(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, quitTitleId, true);
        drawMenu(graphics, images[2], noYesItems, headerHeight + rowHeight, selIndex);
    }

    /**
     * Yes stops the music before quitting the app; No returns to the main menu with its first item
     * highlighted.
     */
    private void handleQuitDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM8 || gameAction == DOWN) {
                selIndex = (selIndex + 1) % 2;
            }
            return;
        }
        if (selIndex == 1) {
            stopMusic();
            Solitaire8x1.quitApp();
            return;
        }
        selIndex = 0;
        setScreen(5);
    }

    /**
     * Draws the main menu items under the banner height, highlighting selIndex.
     */
    private void drawMainMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenu(graphics, images[2], mainMenuItems, bannerHeight, selIndex);
    }

    /**
     * Up wraps from the first item to the last and down from the last to the first. Fire opens 0
     * game choice (6), 1 scores (11), 2 options (10), 3 rules (9), 4 about (8) and 5 the quit
     * dialog (7); selIndex then resets so the next screen starts on its first row.
     */
    private void handleMainMenuKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                    return;
                }
                selIndex = (selIndex + 1) % mainMenuItems.length;
            } else {
                selIndex--;
                if (selIndex >= 0) {
                    return;
                }
                selIndex = mainMenuItems.length - 1;
            }
        } else {
            switch (selIndex) {
                case 0:
                    setScreen(6);
                    break;
                case 1:
                    setScreen(11);
                    break;
                case 2:
                    setScreen(10);
                    break;
                case 3:
                    selIndex = 0;
                    setScreen(9);
                    break;
                case 4:
                    setScreen(8);
                    break;
                case 5:
                    setScreen(7);
                    break;
                default:
                    break;
            }
            selIndex = 0;
        }
    }

    private void drawOptionsMenu(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, optionsTitleId, true);
        drawMenu(graphics, images[2], optionsItems, headerHeight + rowHeight, selIndex);
    }

    /**
     * Up and down wrap through the items. When optionsOffset is not -1, it is added to the index
     * and the menu reads 0 sound (4), 1 language (3), 2 reset (15); otherwise there are only two
     * entries, 0 sound and 1 reset, with no language item.
     */
    private void handleOptionsMenuKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                    return;
                }
                selIndex = (selIndex + 1) % optionsItems.length;
            } else {
                selIndex = (selIndex + optionsItems.length - 1) % optionsItems.length;
            }
        } else {
            if (optionsOffset != -1) {
                switch (selIndex + optionsOffset) {
                    case 0:
                        selIndex = 0;
                        setScreen(4);
                        break;
                    case 1:
                        selIndex = 0;
                        setScreen(3);
                        break;
                    case 2:
                        selIndex = 0;
                        setScreen(15);
                        break;
                    default:
                        return;
                }
                return;
            }
            switch (selIndex) {
                case 0:
                    setScreen(4);
                    break;
                case 1:
                    setScreen(15);
                    break;
                default:
                    break;
            }
            selIndex = 0;
        }
    }

    /**
     * Draws the pause menu box over the live board, centred in the height left below the title.
     * Item 1 is the sound row: its label is followed by the no/yes word for soundOption and
     * flanked by arrows placed from the joined string's width.
     */
    private void drawPauseMenu(Graphics graphics) {
        drawGameBoard(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight, pauseTitleId, true);
        int width = menuWidth(pauseItems);
        int titleBottom;
        int top = (titleBottom = 2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3])
                + (screenHeight - (titleBottom + lineHeight + rowHeight * pauseItems.length + spriteRects[4][3] + spriteRects[5][3])) / 2;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (screen != 18 && screen != 13 && screen != 14) {
            for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
                graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
                graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
            }
            graphics.drawImage(images[15], 0, headerHeight, 0);
            graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
            graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        }
        drawMenuBox(graphics, images[2], (screenWidth - width) / 2, top, width, selIndex, pauseItems.length);
        for (int item = 0; item < pauseItems.length; item++) {
            if (item == 1) {
                game.font.drawWrapped(graphics, screenWidth / 2, top + spriteRects[2][3] + item * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2,
                        width - spriteRects[0][2] - spriteRects[1][2], 1, pauseItems.length,
                        new StringBuffer().append(game.font.texts[pauseItems[item]]).append(game.font.texts[noYesItems[soundOption]]).toString(), true);
                drawClipped(graphics, images[2], spriteRects[12],
                        (screenWidth - ImageFont.stringWidth(new StringBuffer().append(game.font.texts[pauseItems[item]]).append(game.font.texts[noYesItems[soundOption]])
                        .toString())) / 2 - 3 * spriteRects[12][2],
                        top + spriteRects[2][3] + item * spriteRects[14][3] + (spriteRects[14][3] - spriteRects[12][3]) / 2);
                drawClipped(graphics, images[2], spriteRects[13],
                        (screenWidth + ImageFont.stringWidth(new StringBuffer().append(game.font.texts[pauseItems[item]]).append(game.font.texts[noYesItems[soundOption]])
                        .toString())) / 2 + 2 * spriteRects[13][2],
                        top + spriteRects[2][3] + item * spriteRects[14][3] + (spriteRects[14][3] - spriteRects[13][3]) / 2);
            } else {
                game.font.drawWrapped(graphics, screenWidth / 2, top + spriteRects[2][3] + item * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2,
                        width - spriteRects[0][2] - spriteRects[1][2], 1, pauseItems.length, game.font.texts[pauseItems[item]], true);
            }
        }
    }

    /**
     * Left and right flip soundOption only on item 1, but on any item they re-apply the current
     * music setting. Up and down wrap through the items. Fire: item 0 resumes play, restarting the
     * clock only in timed mode; the second to last item opens the restart dialog (20) and the last
     * one the leave dialog (21).
     */
    private void handlePauseMenuKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode == KEY_NUM6 || gameAction == RIGHT || keyCode == KEY_NUM4 || gameAction == LEFT) {
                if (selIndex == 1) {
                    soundOption = (soundOption + 1) % 2;
                }
                game.pref.musicOn = soundOption == 1;
                if (game.pref.musicOn) {
                    playMusic(1);
                    return;
                }
                stopMusic();
                return;
            }
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                    return;
                }
                selIndex = (selIndex + 1) % pauseItems.length;
            } else {
                selIndex = (selIndex + pauseItems.length - 1) % pauseItems.length;
            }
        } else {
            if (selIndex == 0) {
                if (timedMode == 1) {
                    timerStopped = false;
                }
                timerPaused = false;
                setScreen(12);
                return;
            }
            if (selIndex == pauseItems.length - 2) {
                selIndex = 0;
                setScreen(20);
                return;
            }
            if (selIndex == pauseItems.length - 1) {
                selIndex = 0;
                setScreen(21);
                return;
            }
        }
    }

    /**
     * Draws images[0] centred on a fill of introBgColor.
     */
    private void drawIntro(Graphics graphics) {
        drawCenteredImage(graphics, introBgColor, images[0]);
    }

    private void handleIntroKey(int keyCode) {
        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
            nextScreen();
        }
    }

    private void drawLanguage(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, languageTitleId, true);
        drawMenu(graphics, images[2], languageItems, 2 * headerHeight + bannerHeight + spriteRects[14][3] + 2 * spriteRects[2][3], selIndex);
    }

    /**
     * Up and down wrap through the languages. Fire applies the choice only if it differs from the
     * current language, then returns to options (10) once the main menu has been shown, or
     * otherwise continues the first-run sequence with nextScreen.
     */
    private void handleLanguageKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                    return;
                }
                selIndex = (selIndex + 1) % languageItems.length;
            } else {
                selIndex = (selIndex + languageItems.length - 1) % languageItems.length;
            }
            return;
        }
        if (TemplatePrefClass.language != selIndex) {
            TemplatePrefClass.language = selIndex;
            game.font.setLanguage(TemplatePrefClass.language);
        }
        selIndex = 0;
        if (mainMenuShown) {
            setScreen(10);
            return;
        }
        nextScreen();
    }

    /**
     * Draws the sound question and its no/yes menu.
     */
    private void drawSoundDialog(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, soundTitleId, true);
        drawMenu(graphics, images[2], noYesItems, headerHeight + rowHeight, selIndex);
    }

    /**
     * Index 1 is yes: music is turned on and playMusic(1) starts it; index 0 stops it. Once the
     * main menu has been shown this returns to options; on first run it loads image set 1 and
     * opens the main menu.
     */
    private void handleSoundDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM8 || gameAction == DOWN) {
                selIndex = (selIndex + 1) % 2;
            }
            return;
        }
        game.pref.musicOn = selIndex == 1;
        if (game.pref.musicOn) {
            playMusic(1);
        } else {
            stopMusic();
        }
        selIndex = 0;
        if (mainMenuShown) {
            setScreen(10);
            return;
        }
        loadImages(1);
        setScreen(5);
    }

    /**
     * Shows one game's top five at a time; selIndex picks the game and the arrows around its name
     * mark that left and right step through games. The table has three columns: place 1 to 5,
     * score and time.
     */
    private void drawScoreTable(Graphics graphics) {
        drawBackground(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight + bannerHeight, scoresTitleId, true);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
            graphics.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
            graphics.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
        }
        graphics.drawImage(images[15], 0, headerHeight, 0);
        graphics.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
        graphics.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
        int rowTop = 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3];
        for (int col = 0; col < screenWidth / spriteRects[17][2] + 1; col++) {
            drawClipped(graphics, images[2], spriteRects[17], col * spriteRects[17][2], rowTop);
        }
        game.font.drawWrapped(graphics, screenWidth >> 1, rowTop + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, 1, game.font.texts[gameNameIds[selIndex]], true);
        drawClipped(graphics, images[2], spriteRects[12], (screenWidth - ImageFont.stringWidth(game.font.texts[gameNameIds[selIndex]])) / 2 - 3 * spriteRects[12][2],
                rowTop + (spriteRects[14][3] - spriteRects[12][3]) / 2);
        drawClipped(graphics, images[2], spriteRects[13], (screenWidth + ImageFont.stringWidth(game.font.texts[gameNameIds[selIndex]])) / 2 + 2 * spriteRects[13][2],
                rowTop + (spriteRects[14][3] - spriteRects[12][3]) / 2);
        int tableTop = 3 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3] + spriteRects[17][3];
        Object[][] tableColumns = new Object[3][5];
        for (int rank = 0; rank < 5; rank++) {
            tableColumns[0][rank] = new Integer(rank + 1);
            String bestScore;
            // 999 marks an empty score slot
            if ((bestScore = new Integer(game.pref.scores[selIndex][rank]).toString()).equals("999")) {
                tableColumns[1][rank] = "---";
            } else {
                tableColumns[1][rank] = bestScore;
            }
            // A stored time of 00:00 marks an unused slot and is shown as --:--.
            if (game.pref.times[selIndex][rank].equals("00:00")) {
                tableColumns[2][rank] = "--:--";
            } else {
                tableColumns[2][rank] = game.pref.times[selIndex][rank];
            }
        }
        drawTable(graphics, tableTop, spriteRects, scoreHeaderIds, 6, tableColumns);
    }

    /**
     * Only left and right are handled: left adds 7 and right adds 1, modulo the number of game
     * names.
     */
    private void handleScoreTableKey(int keyCode) {
        if (keyCode != KEY_NUM6 && gameAction != RIGHT) {
            if (keyCode != KEY_NUM4 && gameAction != LEFT) {
                return;
            }
            selIndex = (selIndex + 7) % gameNameIds.length;
        } else {
            selIndex = (selIndex + 1) % gameNameIds.length;
        }
    }

    /**
     * Draws the loading text and a bar whose fill grows with loadTicks / loadSteps. The width is
     * multiplied before dividing so integer division keeps precision: with screenWidth 240 and
     * marginX 20 the full fill is 197 px, and 3 of 10 ticks give 59 px.
     */
    private void drawProgressBar(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(loadingBgColor);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        game.font.drawCentered(graphics, screenWidth / 2, screenHeight / 2, game.font.texts[0]);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(colorBlack);
        graphics.drawRect(marginX, screenHeight / 2 + ImageFont.height, screenWidth - 2 * marginX, 6);
        graphics.setColor(progressBgColor);
        graphics.fillRect(marginX + 1, screenHeight / 2 + ImageFont.height + 1, screenWidth - (2 * marginX + 1), 5);
        graphics.setColor(colorBlack);
        graphics.fillRect(marginX + 2, screenHeight / 2 + ImageFont.height + 2, (screenWidth - (2 * marginX + 3)) * loadTicks / loadSteps, 3);
    }

    /**
     * The board keeps running under the title endTitleId, which drawGameBoard set to the win or
     * lose title; endChoice, 3 or 4, marks the highlighted row.
     */
    public final void drawGameOverDialog(Graphics graphics) {
        drawGameBoard(graphics);
        drawScreenText(graphics, 0, 2 * headerHeight, endTitleId, true);
        drawMenu(graphics, images[2], endItems, 2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3], endChoice);
    }

    /**
     * Up and down toggle endChoice between 3 and 4. On fire, 3 re-deals the same gameType and
     * returns to the board; 4 sets gameType 8, re-initialises, loads image set 1, resets endChoice
     * to 3 for the next game and shows the main menu.
     */
    private void handleGameOverDialogKey(int keyCode) {
        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
            if (keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM8 || gameAction == DOWN) {
                if (endChoice == 3) {
                    endChoice = 4;
                } else {
                    endChoice = 3;
                }
            }
        } else {
            if (endChoice == 3) {
                initGame();
                timerPaused = false;
                loadImages(-1);
                setScreen(12);
                return;
            }
            if (endChoice == 4) {
                gameType = 8;
                initGame();
                timerPaused = false;
                loadImages(1);
                endChoice = 3;
                setScreen(5);
                return;
            }
        }
    }

    /**
     * Centred text is drawn as a title: a band from drawTitleBand with the text wrapped over it.
     * Otherwise the text goes into a panel that fills the rest of the screen and scrolls through
     * the firstLine..lastLine window.
     */
    private void drawScreenText(Graphics graphics, int x, int y, int textId, boolean centered) {
        int lines = ImageFont.lineCount(screenWidth, game.font.texts[textId]);
        if (centered) {
            drawTitleBand(graphics, x, y);
            game.font.drawWrapped(graphics, screenWidth >> 1, y, screenWidth, 1, lines, game.font.texts[textId], centered);
            return;
        }
        drawPanel(graphics, x, y, -1, -1);
        drawText(graphics, textAreaHeight, textId, firstLine, lastLine, visibleLines, lineCount, false);
    }

    /**
     * When no game is chosen, the panel's first row highlights the name of game gameIndex with
     * arrows on both sides; when one is chosen the panel is plain. Either way the text
     * ids[gameIndex] is then drawn through the scroll window.
     */
    private void drawGameText(Graphics graphics, int x, int y, int[] ids, int gameIndex, boolean gameChosen) {
        int textY = y + spriteRects[2][3];
        if (!gameChosen) {
            drawPanel(graphics, x, y, -1, gameIndex);
            game.font.drawWrapped(graphics, screenWidth >> 1, textY + (spriteRects[14][3] - ImageFont.height) / 2, screenWidth, 1, 1, game.font.texts[gameNameIds[gameIndex]], true);
            drawClipped(graphics, images[2], spriteRects[12], (screenWidth - ImageFont.stringWidth(game.font.texts[gameNameIds[gameIndex]])) / 2 - 3 * spriteRects[12][2],
                    textY + (spriteRects[14][3] - spriteRects[12][3]) / 2);
            drawClipped(graphics, images[2], spriteRects[13], (screenWidth + ImageFont.stringWidth(game.font.texts[gameNameIds[gameIndex]])) / 2 + 2 * spriteRects[13][2],
                    textY + (spriteRects[14][3] - spriteRects[13][3]) / 2);
        } else {
            drawPanel(graphics, x, y, -1, -1);
        }
        drawText(graphics, textAreaHeight, ids[gameIndex], firstLine, lastLine, visibleLines, lineCount, !gameChosen);
    }

    /**
     * Stage 0 draws the card back at the card's position; stages 1 and 2 draw back frame 1 and
     * face frame 1 from cardImage, shifted right by xOffset.
     */
    public final void drawFlipFrame(Graphics graphics, Card card, int stage) {
        if (stage == 0) {
            drawBack(graphics, card.x, card.y);
            return;
        }
        drawClipped(graphics, cardImage, stage == 1 ? backRects[1] : faceRects[1], card.x + xOffset, card.y);
    }

    /**
     * Three-slice band from images[14]: the left third, middle thirds repeated while they fit
     * before the right cap, then the right third flush with the screen edge. The band's top sits
     * half a font height above y, so text drawn at y lands inside it.
     */
    public final void drawTitleBand(Graphics graphics, int x, int y) {
        drawTile(graphics, images[14], x, y - ImageFont.height / 2, 0, 3, 0, 1);
        int i = images[14].getWidth() / 3;
        while (true) {
            if (i >= screenWidth - images[14].getWidth() / 3) {
                break;
            }
            drawTile(graphics, images[14], i, y - ImageFont.height / 2, 1, 3, 0, 1);
            i = i + images[14].getWidth() / 3;
        }
        drawTile(graphics, images[14], screenWidth - images[14].getWidth() / 3, y - ImageFont.height / 2, 2, 3, 0, 1);
    }

    /**
     * Draws a panel: a top border with corner pieces, then rows with side edges. With rows of 0 or
     * more a bottom border is drawn after that many rows; with a negative value rows fill to the
     * bottom, e.g. screenHeight 320, y 100, border 8 and rows of 20 give 212 / 20 + 1 = 11 rows.
     * When highlight is 0 or more, row 0 also gets the highlight sprite 17.
     */
    public final void drawPanel(Graphics graphics, int x, int y, int rows, int highlight) {
        for (int col = 0; col < screenWidth / spriteRects[2][2] + 1; col++) {
            drawClipped(graphics, images[2], spriteRects[2], x + col * spriteRects[2][2], y);
        }
        drawClipped(graphics, images[2], spriteRects[4], x, y);
        drawClipped(graphics, images[2], spriteRects[5], screenWidth - spriteRects[5][2], y);
        if (rows >= 0) {
            for (int col = 0; col < screenWidth / spriteRects[3][2] + 1; col++) {
                drawClipped(graphics, images[2], spriteRects[3], x + col * spriteRects[3][2], y + spriteRects[2][3] + rows * spriteRects[14][3]);
            }
        } else {
            rows = (screenHeight - y - spriteRects[2][3]) / spriteRects[14][3] + 1;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < screenWidth / spriteRects[14][2] + 1; col++) {
                if (row == 0 && highlight >= 0) {
                    drawClipped(graphics, images[2], spriteRects[14], x + col * spriteRects[17][2], y + spriteRects[2][3]);
                    drawClipped(graphics, images[2], spriteRects[17], x + col * spriteRects[17][2], y + spriteRects[2][3]);
                } else {
                    drawClipped(graphics, images[2], spriteRects[14], x + col * spriteRects[14][2], y + spriteRects[2][3] + row * spriteRects[14][3]);
                }
            }
            drawClipped(graphics, images[2], spriteRects[0], x, y + spriteRects[2][3] + row * spriteRects[14][3]);
            drawClipped(graphics, images[2], spriteRects[1], screenWidth - spriteRects[1][2], y + spriteRects[2][3] + row * spriteRects[14][3]);
        }
    }

    /**
     * Clears the whole screen to color and draws image centred on it.
     */
    public final void drawCenteredImage(Graphics graphics, int color, Image image) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Menu screens use one fill colour and images[4] at the bottom centre. The board (12) uses a
     * colour shared by pairs of game types and boardBackground at the bottom centre.
     */
    public final void drawBackground(Graphics graphics) {
        if (screen != 12) {
            graphics.setColor(10329795);
            graphics.fillRect(0, 0, screenWidth, this.screenHeight);
            graphics.drawImage(images[4], screenWidth / 2 - images[4].getWidth() / 2, screenHeight - images[4].getHeight(), 0);
        } else {
            switch (gameType) {
                case 0:
                case 7:
                    graphics.setColor(5147028);
                    break;
                case 1:
                case 6:
                    graphics.setColor(7042713);
                    break;
                case 2:
                case 4:
                    graphics.setColor(11630993);
                    break;
                case 3:
                case 5:
                    graphics.setColor(12679797);
                    break;
                default:
                    break;
            }
            graphics.fillRect(0, 0, screenWidth, this.screenHeight);
            graphics.drawImage(boardBackground, screenWidth / 2 - boardBackground.getWidth() / 2, screenHeight - boardBackground.getHeight(), 0);
        }
    }

    /**
     * Serialises the game into memory and then stores it in record gameType + 2. The header is
     * written here and the rest by the game's own save method; loadGame reads the header in
     * exactly this order. The save methods null the references they write (tableau, piles, the
     * selection and the animation arrays), so the callers shown run initGame straight after
     * saving.
     */
    public final void saveGame() {
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
        try {
            // The leading true is read back as gameLoaded, which tells drawGameBoard to skip
            // initTable once for the restored game.
            dataOut.writeBoolean(true);
            dataOut.writeInt(gameType);
            dataOut.writeInt(numCols);
            dataOut.writeInt(columnWidth);
            dataOut.writeBoolean(dealing);
            dataOut.writeInt(this.topY);
            dataOut.writeInt(tableauY);
            dataOut.writeInt(xOffset);
            dataOut.writeInt(cursorColumn);
            dataOut.writeInt(cursorRow);
            dataOut.writeInt(timedMode);
            dataOut.writeInt(cellGap);
            dataOut.writeLong(startTime);
            dataOut.writeLong(lastFrame);
            dataOut.writeLong(elapsed);
            dataOut.writeLong(nowTime);
            dataOut.writeLong(minTens);
            dataOut.writeLong(minOnes);
            dataOut.writeLong(secTens);
            dataOut.writeLong(secOnes);
            dataOut.writeInt(movingCount);
            dataOut.writeInt(queueCount);
            dataOut.writeInt(score);
            dataOut.writeBoolean(dealInFlight);
            dataOut.writeInt(boardSize);
            if (selectedCard == null) {
                dataOut.writeBoolean(false);
            } else {
                dataOut.writeBoolean(true);
                dataOut.write(selectedCard.toBytes());
                selectedCard = null;
            }
            movingCards = null;
            animQueue = null;
        } catch (Exception e) {
            System.out.println("ERREUR LORS DE LA SAUVEGARDE 1");
            e.printStackTrace();
        }
        switch (gameType) {
            case 0:
                saveKlondike();
                break;
            case 1:
                saveSpider();
                break;
            case 2:
                savePyramid();
                break;
            case 3:
                saveFreecell();
                break;
            case 4:
                saveGolf();
                break;
            case 5:
                saveCanfield();
                break;
            case 6:
                saveScorpion();
                break;
            case 7:
                savePairs();
                break;
            default:
                break;
        }
        try {
            dataOut.close();
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            try {
                byte[] data;
                // setRecord replaces an existing record, so record gameType + 2 must already exist
                // in the store; any exception is caught and printed. If the data does not fit the
                // space available, a one-byte record holding false is written instead, and
                // loadGame, which needs more than one byte, then treats the game as not saved.
                if ((data = byteOut.toByteArray()).length < recordStore.getSizeAvailable()) {
                    recordStore.setRecord(gameType + 2, data, 0, data.length);
                } else {
                    byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);
                    dataOut.writeBoolean(false);
                    recordStore.setRecord(gameType + 2, byteOut.toByteArray(), 0, 1);
                    byteOut.close();
                    dataOut.close();
                }
                byteOut.close();
            } finally {
                recordStore.closeRecordStore();
            }
            return;
        } catch (Exception e) {
            System.out.println("ERREUR LORS DE LA SAUVEGARDE 2");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns true when a save was restored. A record of one byte or less means nothing is saved,
     * and the method returns false without changing state. Otherwise the header is read in
     * saveGame's order, tableau is allocated with the saved numCols, the animation arrays are
     * recreated empty (104 queue slots for type 1, 52 otherwise), and the game's load method reads
     * the rest. An exception is printed and gives false, even if some fields had already been
     * read.
     */
    public final boolean loadGame() {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] record;
            if ((record = recordStore.getRecord(gameType + 2)).length > 1) {
                byteIn = new ByteArrayInputStream(record);
                dataIn = new DataInputStream(byteIn);
                gameLoaded = dataIn.readBoolean();
                gameType = dataIn.readInt();
                numCols = dataIn.readInt();
                tableau = new Pile[numCols];
                columnWidth = dataIn.readInt();
                dealing = dataIn.readBoolean();
                this.topY = dataIn.readInt();
                tableauY = dataIn.readInt();
                xOffset = dataIn.readInt();
                cursorColumn = dataIn.readInt();
                cursorRow = dataIn.readInt();
                timedMode = dataIn.readInt();
                cellGap = dataIn.readInt();
                startTime = dataIn.readLong();
                lastFrame = dataIn.readLong();
                elapsed = dataIn.readLong();
                nowTime = dataIn.readLong();
                minTens = dataIn.readLong();
                minOnes = dataIn.readLong();
                secTens = dataIn.readLong();
                secOnes = dataIn.readLong();
                movingCount = dataIn.readInt();
                queueCount = dataIn.readInt();
                score = dataIn.readInt();
                dealInFlight = dataIn.readBoolean();
                boardSize = dataIn.readInt();
                movingCards = new Card[52];
                if (gameType == 1) {
                    animQueue = new Card[104];
                } else {
                    animQueue = new Card[52];
                }
                if (dataIn.readBoolean()) {
                    selectedCard = new Card();
                    byte[] data = new byte[29];
                    dataIn.readFully(data);
                    selectedCard.fromBytes(data);
                }
                switch (gameType) {
                    case 0:
                        loadKlondike();
                        break;
                    case 1:
                        loadSpider();
                        break;
                    case 2:
                        loadPyramid();
                        break;
                    case 3:
                        loadFreecell();
                        break;
                    case 4:
                        loadGolf();
                        break;
                    case 5:
                        loadCanfield();
                        break;
                    case 6:
                        loadScorpion();
                        break;
                    case 7:
                        loadPairs();
                        break;
                    default:
                        break;
                }
                dataIn.close();
                byteIn.close();
                recordStore.closeRecordStore();
                return true;
            }
            recordStore.closeRecordStore();
            return false;
        } catch (Exception e) {
            System.out.println("ERREUR LORS DU CHARGEMENT");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Win conditions by type: 0, 3 and 5 need all 52 cards on the foundations; 1 needs 8 completed
     * runs and 6 needs 4; 2 wins with 52 cards on its foundation or three cards taken from row 3;
     * 4 wins when cleared; 7 wins with 32 cards discarded.
     */
    public final boolean isWon() {
        switch (gameType) {
            case 0:
                return foundationsFull();
            case 1:
                if (completedRuns == 8) {
                    return true;
                }
                return false;
            case 2:
                if (piles[1].count != 52 && peaksCleared != 3) {
                    return false;
                }
                return true;
            case 3:
                return foundationsFull();
            case 4:
                return isGolfCleared();
            case 5:
                return foundationsFull();
            case 6:
                if (completedRuns == 4) {
                    return true;
                }
                return false;
            case 7:
                if (piles[0].count == 32) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Only type 4 can be lost; for every other type this is false, so those games end only by
     * winning or by leaving.
     */
    public final boolean isLost() {
        switch (gameType) {
            case 4:
                return isGolfBlocked();
            default:
                return false;
        }
    }

    /**
     * Adds up the cards on every pile from foundationStart to the end; 52 means the whole deck is
     * home.
     */
    public final boolean foundationsFull() {
        int total = 0;
        for (int index = this.foundationStart; index < piles.length; index++) {
            total += piles[index].count;
        }
        if (total == 52) {
            return true;
        }
        return false;
    }

    /**
     * Handles a touch-down. On the board, x minus xOffset is mapped to a column and y to the
     * tableau or the top row; for types other than 2, 4 and 7, a tableau column whose cards don't
     * all fit is left to pointerReleased, so a drag can scroll it instead. Text pages turn the
     * touch into scroll flags, menus highlight the touched row, and the rules, scores, game
     * choice, pause and game-over screens hit-test their own rows.
     */
    public void pointerPressed(int x, int y) {
        System.out.println("PRESSED");
        pointerX = x - xOffset;
        pointerY = y;
        System.out.println(new StringBuffer().append("x => ").append(pointerX).toString());
        System.out.println(new StringBuffer().append("y => ").append(pointerY).append("\n").toString());
        if (screen == 12 && autoColumn == -1) {
            if (gameType == 7) {
                // The column is x divided by columnWidth, e.g. 130 / 40 gives column 3.
                cursorColumn = pointerX / columnWidth;
            } else {
                cursorColumn = pointerX / columnWidth;
                if (gameType == 2) {
                    cursorInTableau = pointerY < topY;
                } else {
                    cursorInTableau = pointerY >= tableauY;
                }
            }
            if (gameType != 4 && gameType != 7 && gameType != 2) {
                // Here the tap is handled at once only when it is in the top row or the column
                // shows all its cards (first at 0 and last on the top card).
                if (cursorColumn >= 0 && cursorColumn < numCols && (!cursorInTableau || tableau[cursorColumn].first <= 0 && tableau[cursorColumn].last >= tableau[cursorColumn].count - 1)) {
                    handleBoardTap(pointerX, pointerY);
                }
            } else {
                handleBoardTap(pointerX, pointerY);
            }
        } else if (screen != 7 && screen != 5 && screen != 10 && screen != 15 && screen != 3 && screen != 4 && screen != 18 && screen != 19 && screen != 20
                && screen != 21) {
            if (screen == 8 || screen == 9 || screen == 16 || screen == 17) {
                int top;
                int gap;
                if (screen == 17) {
                    top = 2 * headerHeight + bannerHeight + 2 * spriteRects[2][3];
                    gap = spriteRects[14][3];
                } else {
                    top = 2 * headerHeight + bannerHeight + 3 * spriteRects[2][3];
                    gap = 2 * spriteRects[14][3];
                }
                int areaTop;
                // The scroll area spans textAreaHeight below the title block; screen 17 has no
                // game browser row, so its area starts higher than on pages 8, 9 and 16.
                int areaBottom = (areaTop = top + gap + cellPad) + textAreaHeight;
                if (pointerY > areaTop && pointerY < areaBottom && pointerX > 0) {
                    if (pointerY > areaTop && pointerY < areaTop + spriteRects[11][3]) {
                        scrollUp = true;
                    } else if (pointerY > areaBottom - spriteRects[11][3] && pointerY < areaBottom) {
                        scrollDown = true;
                    } else if (pointerY < areaTop + spriteRects[10][3] + (textAreaHeight - 2 * spriteRects[10][3] - cellPad) * ((firstLine - 1) * 100 / (lineCount - visibleLines + 1)) / 100) {
                        scrollUp = true;
                    } else if (pointerY > areaTop + spriteRects[10][3] + (textAreaHeight - 2 * spriteRects[10][3] - cellPad) * ((firstLine - 1) * 100 / (lineCount - visibleLines + 1)) / 100
                            + Math.max(1, (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad) / (lineCount - visibleLines + 1))) {
                        scrollDown = true;
                    } else {
                        scrollDrag = true;
                    }
                }
                // The scroll delay is reset so the first scroll step happens without waiting.
                scrollDelay = 0;
            }
        } else {
            // Menu rows are rowHeight tall from menuTop: with menuTop 100 and rowHeight 20, y 145
            // gives row 2. A press only highlights the row; pointerReleased confirms it.
            touchedRow = (pointerY - menuTop) / rowHeight;
            if (touchedRow >= 0 && touchedRow < menuItems.length && pointerX > screenMargin && pointerX < screenWidth - screenMargin) {
                this.selIndex = touchedRow;
            }
        }
        // On the rules page the game name row has a tap zone five arrow widths wide on each side
        // of the name; the left zone steps back (+7) and the right one forward (+1), then the
        // scroll is reset for the new text.
        if (screen == 9) {
            int rowTop;
            int rowBottom = (rowTop = 2 * headerHeight + bannerHeight + 3 * spriteRects[2][3] + spriteRects[14][3]) + spriteRects[17][3];
            if (pointerY > rowTop && pointerY < rowBottom) {
                int leftArrow = (screenWidth - ImageFont.stringWidth(game.font.texts[gameNameIds[this.selIndex]])) / 2 - 5 * spriteRects[12][2];
                int rightArrow = (screenWidth + ImageFont.stringWidth(game.font.texts[gameNameIds[this.selIndex]])) / 2;
                if (pointerX > leftArrow && pointerX < leftArrow + 5 * spriteRects[12][2]) {
                    selIndex = (selIndex + 7) % rulesTextIds.length;
                } else {
                    if (pointerX <= rightArrow || pointerX >= rightArrow + 5 * spriteRects[12][2]) {
                        return;
                    }
                    selIndex = (selIndex + 1) % rulesTextIds.length;
                }
                setScroll(screenHeight - (bannerHeight / 2 + 2 * headerHeight + bannerHeight + spriteRects[2][3] + spriteRects[3][3] + spriteRects[14][3] + spriteRects[2][3] + spriteRects[14][3]),
                        rulesTextIds[this.selIndex]);
                return;
            }
        } else if (screen == 11) {
            int rowTop;
            int rowBottom = (rowTop = 2 * headerHeight + bannerHeight + 2 * spriteRects[2][3] + spriteRects[14][3]) + spriteRects[17][3];
            if (pointerY > rowTop && pointerY < rowBottom) {
                int leftArrow = (screenWidth - ImageFont.stringWidth(game.font.texts[gameNameIds[this.selIndex]])) / 2 - 5 * spriteRects[12][2];
                int rightArrow = (screenWidth + ImageFont.stringWidth(game.font.texts[gameNameIds[this.selIndex]])) / 2;
                if (pointerX > leftArrow && pointerX < leftArrow + 5 * spriteRects[12][2]) {
                    selIndex = (selIndex + 7) % gameNameIds.length;
                } else {
                    if (pointerX <= rightArrow || pointerX >= rightArrow + 5 * spriteRects[12][2]) {
                        return;
                    }
                    selIndex = (selIndex + 1) % gameNameIds.length;
                }
                return;
            }
        } else if (screen == 6) {
            int top = 3 * headerHeight + bannerHeight + 2 * spriteRects[2][3] + spriteRects[14][3];
            // A tap on the title row changes the game at once: the left half moves to gameChoice +
            // 1 and the right half to gameChoice + 7, the same directions as the left and right
            // keys.
            if (pointerY > top && pointerY < top + titleHeight) {
                this.selIndex = 0;
                if (pointerX < screenWidth / 2) {
                    gameChoice = (gameChoice + 1) % gameNameIds.length;
                    return;
                }
                gameChoice = (gameChoice + 7) % gameNameIds.length;
                return;
            }
            if (pointerY > top + titleHeight + headerHeight / 2 && pointerY < top + titleHeight + headerHeight / 2 + spriteRects[14][3]) {
                this.selIndex = 1;
                timerChoice = (timerChoice + 1) % 2;
                return;
            }
            if (pointerY > top + titleHeight + headerHeight / 2 + spriteRects[14][3] + headerHeight / 4 && pointerY < top + titleHeight + headerHeight / 2 + 2 * spriteRects[14][3] + headerHeight / 4) {
                // PLAY is chosen on release (pointerReleased), through the same path as FIRE
                this.selIndex = 2;
                return;
            }
        } else if (screen == 18) {
            int rowTop;
            // The bounds of the pause menu's sound row repeat drawPauseMenu's centring sum plus
            // item 1's offset; a tap there flips the sound option and applies it at once.
            int rowBottom = (rowTop = 2 * headerHeight + 2 * spriteRects[14][3] + 3 * spriteRects[2][3]
                    + (screenHeight - (2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + lineHeight + rowHeight * pauseItems.length + spriteRects[4][3] + spriteRects[5][3])) / 2)
                    + spriteRects[17][3];
            if (pointerY > rowTop && pointerY < rowBottom) {
                soundOption = (soundOption + 1) % 2;
                game.pref.musicOn = soundOption == 1;
                if (!game.pref.musicOn) {
                    stopMusic();
                    return;
                }
                playMusic(1);
            }
        } else if (screen == 13 || screen == 14) {
            // choiceTop is the first of the two choice rows: the sum centres the menu with
            // endItems.length + 1 rows, then skips three rows to reach the choices. A tap on the
            // first row sets endChoice 3 and on the next row 4; pointerReleased confirms it.
            int choiceTop = 2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + (screenHeight
                    - (2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + lineHeight + rowHeight * (endItems.length + 1) + spriteRects[4][3] + spriteRects[5][3])) / 2
                    + spriteRects[2][3] + 3 * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2;
            if (pointerY > choiceTop && pointerY < choiceTop + spriteRects[14][3]) {
                endChoice = 3;
            } else {
                if (pointerY <= choiceTop + spriteRects[14][3] || pointerY >= choiceTop + 2 * spriteRects[14][3]) {
                    return;
                }
                endChoice = 4;
            }
        }
    }

    /**
     * A drag on a tableau column whose cards don't all fit starts a scroll: the first drag fixes
     * cursorColumn and dragStartY and sets columnScrolling, which later drags keep and
     * pointerReleased reads to skip the tap. On other screens a drag moves the highlight the same
     * way a press does, without choosing.
     */
    public void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (screen == 12 && gameType != 7 && gameType != 4 && gameType != 2 && autoColumn == -1) {
            if (cursorInTableau && cursorColumn >= 0 && cursorColumn < numCols && (tableau[cursorColumn].first > 0 || tableau[cursorColumn].last < tableau[cursorColumn].count - 1)) {
                if (!columnScrolling) {
                    cursorColumn = (pointerX - xOffset) / columnWidth;
                }
                if (cursorColumn >= 0 && cursorColumn < numCols && (tableau[cursorColumn].first > 0 || tableau[cursorColumn].last < tableau[cursorColumn].count - 1)) {
                    if (!columnScrolling) {
                        dragStartY = pointerY;
                    }
                    columnScrolling = true;
                    return;
                }
            }
        } else if (screen != 7 && screen != 5 && screen != 10 && screen != 15 && screen != 3 && screen != 4 && screen != 18 && screen != 19 && screen != 20
                && screen != 21) {
            if (screen == 6) {
                int top = 3 * headerHeight + bannerHeight + 2 * spriteRects[2][3] + spriteRects[14][3];
                if (pointerY > top && pointerY < top + titleHeight) {
                    selIndex = 0;
                } else if (pointerY > top + titleHeight + headerHeight / 2 && pointerY < top + titleHeight + headerHeight / 2 + spriteRects[14][3]) {
                    selIndex = 1;
                } else {
                    if (pointerY <= top + titleHeight + headerHeight / 2 + spriteRects[14][3] + headerHeight / 4 || pointerY >= top + titleHeight + headerHeight / 2 + 2 * spriteRects[14][3] + headerHeight / 4) {
                        return;
                    }
                    selIndex = 2;
                }
                return;
            }
            if (screen == 13 || screen == 14) {
                int choiceTop = 2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + (screenHeight
                        - (2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + lineHeight + rowHeight * (endItems.length + 1) + spriteRects[4][3] + spriteRects[5][3]))
                        / 2 + spriteRects[2][3] + 3 * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2;
                if (pointerY > choiceTop && pointerY < choiceTop + spriteRects[14][3]) {
                    endChoice = 3;
                } else {
                    if (pointerY <= choiceTop + spriteRects[14][3] || pointerY >= choiceTop + 2 * spriteRects[14][3]) {
                        return;
                    }
                    endChoice = 4;
                }
            }
        } else {
            touchedRow = (pointerY - menuTop) / rowHeight;
            if (touchedRow >= 0 && touchedRow < menuItems.length && pointerX > screenMargin && pointerX < screenWidth - screenMargin) {
                selIndex = touchedRow;
                return;
            }
        }
    }

    /**
     * Completes a touch. On the board it handles taps on scrollable columns, which pointerPressed
     * left alone, unless the gesture was a scroll, which it ends instead. Text pages stop
     * scrolling; the game choice, game-over and menu screens confirm the row under the finger by
     * simulating KEY_NUM5. Last, a release in a softkey corner acts as that softkey through key
     * codes -7 and -6.
     */
    public void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (screen == 12 && autoColumn == -1 && gameType != 4 && gameType != 7 && gameType != 2) {
            if (gameType == 7) {
                cursorColumn = pointerX / columnWidth - 2;
            } else {
                cursorColumn = (pointerX - xOffset) / columnWidth;
            }
            if (gameType == 2) {
                cursorInTableau = pointerY < topY;
            } else {
                cursorInTableau = pointerY >= tableauY;
            }
            if (cursorInTableau && cursorColumn >= 0 && cursorColumn < numCols && (tableau[cursorColumn].first > 0 || tableau[cursorColumn].last < tableau[cursorColumn].count - 1)) {
                if (!columnScrolling) {
                    handleBoardTap(pointerX - xOffset, pointerY);
                } else {
                    columnScrolling = false;
                }
            }
        } else if (screen != 7 && screen != 5 && screen != 10 && screen != 15 && screen != 3 && screen != 4 && screen != 18 && screen != 19 && screen != 20
                && screen != 21) {
            if (screen == 8 || screen == 9 || screen == 16 || screen == 17) {
                scrollUp = false;
                scrollDown = false;
                scrollDrag = false;
            } else if (screen == 6) {
                int top = 3 * headerHeight + bannerHeight + 2 * spriteRects[2][3] + spriteRects[14][3];
                if (selIndex == 2 && pointerY > top + titleHeight + headerHeight / 2 + spriteRects[14][3] + headerHeight / 4
                        && pointerY < top + titleHeight + headerHeight / 2 + 2 * spriteRects[14][3] + headerHeight / 4) {
                    keyPressed(KEY_NUM5);
                }
            } else if (screen == 13 || screen == 14) {
                int choiceTop = 2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + (screenHeight
                        - (2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3] + lineHeight + rowHeight * (endItems.length + 1) + spriteRects[4][3] + spriteRects[5][3]))
                        / 2 + spriteRects[2][3] + 3 * spriteRects[14][3] + (spriteRects[14][3] - ImageFont.height) / 2;
                if (pointerY > choiceTop && pointerY < choiceTop + 2 * spriteRects[14][3]) {
                    keyPressed(KEY_NUM5);
                }
            }
        } else {
            touchedRow = (pointerY - menuTop) / rowHeight;
            if (touchedRow >= 0 && touchedRow < menuItems.length && pointerX > screenMargin && pointerX < screenWidth - screenMargin) {
                keyPressed(KEY_NUM5);
            }
        }
        // The softkey corners are rightSoftkeyWidth by rightSoftkeyHeight at the bottom right and
        // leftSoftkeyWidth by leftSoftkeyHeight at the bottom left; a key id of -1 means that key
        // is not shown, so its corner does nothing.
        if (rightSoftkey != -1 && pointerX >= screenWidth - rightSoftkeyWidth && pointerY >= screenHeight - rightSoftkeyHeight) {
            keyPressed(-7);
        }
        if (leftSoftkey != -1 && pointerX <= leftSoftkeyWidth && pointerY >= screenHeight - leftSoftkeyHeight) {
            keyPressed(-6);
        }
    }

    /**
     * Sends a board tap to the current game's tap method, only while nothing is moving or queued
     * and autoColumn is -1, the value it holds when no completed run is marked; types 0 and 5
     * share tapKlondike, which chooses the Klondike or Canfield rules inside.
     */
    public final void handleBoardTap(int x, int y) {
        if (movingCount == 0 && queueCount == 0 && autoColumn == -1) {
            switch (gameType) {
                case 0:
                    tapKlondike(x, y);
                    return;
                case 1:
                    tapSpider(x, y);
                    return;
                case 2:
                    tapPyramid(x, y);
                    break;
                case 3:
                    tapFreecell(x, y);
                    return;
                case 4:
                    tapGolf(y);
                    return;
                case 5:
                    tapKlondike(x, y);
                    return;
                case 6:
                    tapScorpion(x, y);
                    return;
                case 7:
                    tapPairs(x, y);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * In the tableau, rows are 10 px apart from tableauY, so y 95 with tableauY 60 gives row 3. A
     * tap on a card's area sets the row; a tap on the down arrow under a column moves its window;
     * then the game's select method runs. In the top row the stock, foundations and waste are
     * hit-tested, and the up arrow above a column moves its window back.
     */
    public final void tapKlondike(int x, int y) {
        if (cursorInTableau) {
            cursorRow = (y - tableauY) / 10;
            System.out.println(new StringBuffer().append("colonneCurseur : ").append(cursorColumn)
                    .append(" tabStack[colonneCurseur].bottomCard : ").append(tableau[cursorColumn].last).toString());
            if (tableau[cursorColumn].count != -1) {
                // A row at or past the last visible card snaps to that card. A tap higher up, with
                // nothing selected, grows the selection from the top card down toward the tapped
                // row while each card stacks on the card beneath it. Example: first 0, six cards,
                // tap on row 2, cards 2 to 5 in sequence: cursorRow goes 4, 3, 2 and stops there.
                if (tableau[cursorColumn].count > 0 && y <= tableau[cursorColumn].cards[tableau[cursorColumn].last].y + cardHeight) {
                    if (cursorRow >= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                        cursorRow = tableau[cursorColumn].last - tableau[cursorColumn].first;
                    } else if (selectedCard == null) {
                        tappedRow = cursorRow;
                        cursorRow = tableau[cursorColumn].count - 1 - tableau[cursorColumn].first;
                        for (int i = tableau[cursorColumn].count - 1; i > 0 && (gameType == 0
                                ? canStack(tableau[cursorColumn].cards[i], tableau[cursorColumn].cards[i - 1], true) && i > tappedRow
                                : canStackCanfield(tableau[cursorColumn].cards[i], tableau[cursorColumn].cards[i - 1], true) && i > tappedRow); i--) {
                            cursorRow = i - 1 - tableau[cursorColumn].first;
                        }
                    }
                } else if (tableau[cursorColumn].last != -1 && tableau[cursorColumn].last < tableau[cursorColumn].count - 1 && y > tableau[cursorColumn].cards[tableau[cursorColumn].last].y + cardHeight
                        && x >= cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2 && x <= cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2 + spriteRects[10][2]
                        && y >= boardBottom + cardHeight + spriteRects[10][3] / 3 && y <= boardBottom + cardHeight + 4 * spriteRects[10][3] / 3) {
                    tableau[cursorColumn].first++;
                    tableau[cursorColumn].last++;
                    layoutPile(tableau[cursorColumn]);
                }
                // After any adjustment the select method runs when the row lands on a visible
                // card, or when the column is empty, so a selection can be dropped on it.
                if (gameType == 0) {
                    if (selectedCard == null && tableau[cursorColumn].count > 0 && cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                        selectKlondike();
                        return;
                    }
                    if (tableau[cursorColumn].count == 0 || cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                        selectKlondike();
                        return;
                    }
                } else {
                    if (selectedCard == null && tableau[cursorColumn].count > 0 && cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                        selectCanfield();
                        return;
                    }
                    if (tableau[cursorColumn].count == 0 || cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                        selectCanfield();
                        return;
                    }
                }
            }
        } else {
            // In the top row, the stock column and every foundation column select directly, and a
            // tap inside the waste's top card moves the cursor to the waste column before
            // selecting; a tap anywhere else in that row does nothing.
            if (y < topY + cardHeight) {
                for (int i = 0; i < pileColumns.length; i++) {
                    if (cursorColumn == pileColumns[0]) {
                        if (gameType == 0) {
                            selectKlondike();
                            return;
                        }
                        selectCanfield();
                        return;
                    }
                    if (i >= foundationStart && cursorColumn == pileColumns[i]) {
                        if (gameType == 0) {
                            selectKlondike();
                            return;
                        }
                        selectCanfield();
                        return;
                    }
                    if (piles[1].count > 0 && x >= piles[1].top().x && x <= piles[1].top().x + cardWidth && y >= piles[1].top().y
                            && y <= piles[1].top().y + cardHeight) {
                        cursorColumn = piles[1].column;
                        if (gameType == 0) {
                            selectKlondike();
                            return;
                        }
                        selectCanfield();
                        return;
                    }
                }
                return;
            }
            // Above the tableau, a tap on the up arrow over a column whose window is scrolled down
            // moves the window one card up.
            if (y < tableauY && tableau[cursorColumn].count != -1 && tableau[cursorColumn].first > 0 && x >= cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2
                    && x <= cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2 + spriteRects[11][2] && y >= tableauY - 3 * spriteRects[11][3] / 2
                    && y <= tableauY - spriteRects[11][3] / 2) {
                tableau[cursorColumn].first--;
                tableau[cursorColumn].last--;
                layoutPile(tableau[cursorColumn]);
            }
        }
    }

    /**
     * Rows are cardHeight + 2 * cellGap tall below tableauY + cellGap; with tableauY 60, cellGap 4
     * and cardHeight 40, y 120 gives 56 / 48, row 1. The tap counts when it lands inside the
     * cell's top card or the cell is empty.
     */
    public final void tapPairs(int x, int y) {
        cursorRow = (y - tableauY - cellGap) / (cardHeight + 2 * cellGap);
        if (y > tableauY && cursorColumn >= 0 && cursorColumn < 4 && cursorRow < 4 && (cells[cursorColumn][cursorRow].count > 0 && x > cells[cursorColumn][cursorRow].top().x
                && x < cells[cursorColumn][cursorRow].top().x + cardWidth && y > cells[cursorColumn][cursorRow].top().y && y < cells[cursorColumn][cursorRow].top().y + cardHeight
                || cells[cursorColumn][cursorRow].count == 0)) {
            selectPairs();
        }
    }

    /**
     * Only a column's top card can be played: a tap no lower than the top card's y plus one card
     * height snaps to it, and any other row is ignored. In the top row only the stock, with cards
     * left, responds.
     */
    public final void tapGolf(int y) {
        if (cursorInTableau) {
            cursorRow = (y - tableauY) / 10;
            if (cursorColumn >= numCols || tableau[cursorColumn].count <= 0) {
                return;
            }
            if (y <= tableau[cursorColumn].top().y + cardHeight) {
                cursorRow = tableau[cursorColumn].count - 1;
            }
            if (cursorRow != tableau[cursorColumn].count - 1) {
                return;
            }
        } else if (y >= topY + cardHeight || cursorColumn != piles[0].column || piles[0].count <= 0) {
            return;
        }
        selectGolf();
    }

    /**
     * Works like tapKlondike for Freecell: a tap on a card picks the row and may grow the
     * selection downward, and a card row or an empty column goes to freecellTap. Arrow taps move
     * the column's window, and layoutPile at the end repositions its cards. In the top row every
     * pile column goes to freecellTap.
     */
    public final void tapFreecell(int x, int y) {
        tappedRow = 0;
        if (cursorInTableau) {
            cursorRow = (y - tableauY) / 10;
            if (tableau[cursorColumn].count == -1) {
                return;
            }
            if (tableau[cursorColumn].count > 0 && y <= tableau[cursorColumn].cards[tableau[cursorColumn].last].y + cardHeight) {
                if (cursorRow >= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                    cursorRow = tableau[cursorColumn].last - tableau[cursorColumn].first;
                } else if (selectedCard == null) {
                    tappedRow = cursorRow;
                    cursorRow = tableau[cursorColumn].count - 1 - tableau[cursorColumn].first;
                    for (int i = tableau[cursorColumn].count - 1; i > 0 && canStack(tableau[cursorColumn].cards[i], tableau[cursorColumn].cards[i - 1], true) && i > tappedRow; i--) {
                        cursorRow = i - 1 - tableau[cursorColumn].first;
                    }
                }
            }
            if (selectedCard == null && tableau[cursorColumn].count > 0 && cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                freecellTap();
                return;
            }
            if (tableau[cursorColumn].count == 0 || cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                freecellTap();
                return;
            }
            if (tableau[cursorColumn].last >= tableau[cursorColumn].count - 1 || x < cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2
                    || x > cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2 + spriteRects[10][2] || y < boardBottom + cardHeight + spriteRects[10][3] / 3
                    || y > boardBottom + cardHeight + 4 * spriteRects[10][3] / 3) {
                return;
            }
            tableau[cursorColumn].first++;
            tableau[cursorColumn].last++;
        } else {
            if (y < topY + cardHeight) {
                for (int i = 0; i < pileColumns.length; i++) {
                    if (cursorColumn == pileColumns[i]) {
                        freecellTap();
                        return;
                    }
                }
                return;
            }
            if (y >= tableauY || tableau[cursorColumn].count == -1 || tableau[cursorColumn].first <= 0 || x < cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2
                    || x > cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2 + spriteRects[11][2] || y < tableauY - 3 * spriteRects[11][3] / 2
                    || y > tableauY - spriteRects[11][3] / 2) {
                return;
            }
            tableau[cursorColumn].first--;
            tableau[cursorColumn].last--;
        }
        layoutPile(tableau[cursorColumn]);
    }

    /**
     * Searches the grid for a face-up card under the tap; the first match becomes the cursor and
     * is played through selectPyramid. Off the grid, only a tap inside the stock's top card
     * responds.
     */
    public final void tapPyramid(int x, int y) {
        if (cursorInTableau) {
            for (int row = 0; row < pyramid.length; row++) {
                for (int col = 0; col < pyramid[row].length; col++) {
                    if (pyramid[row][col] != null && pyramid[row][col].isFaceUp() && x >= pyramid[row][col].x && x <= pyramid[row][col].x + cardWidth
                            && y >= pyramid[row][col].y && y <= pyramid[row][col].y + cardHeight) {
                        cursorRow = row;
                        cursorColumn = col;
                        selectPyramid();
                        return;
                    }
                }
            }
            return;
        }
        if (piles[0].count <= 0 || x < piles[0].top().x || x > piles[0].top().x + cardWidth || y < piles[0].top().y
                || y > piles[0].top().y + cardHeight) {
            return;
        }
        selectPyramid();
    }

    /**
     * Works like tapKlondike, but the selection grows downward only over face-up cards of the same
     * suit, each one rank below the card beneath it. In the top row only the stock column with
     * cards left responds; arrow taps move the column's window.
     */
    public final void tapSpider(int x, int y) {
        tappedRow = 0;
        if (cursorInTableau) {
            cursorRow = (y - tableauY) / 10;
            if (tableau[cursorColumn].count == -1) {
                return;
            }
            if (tableau[cursorColumn].count > 0 && y <= tableau[cursorColumn].cards[tableau[cursorColumn].last].y + cardHeight) {
                if (cursorRow >= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                    cursorRow = tableau[cursorColumn].last - tableau[cursorColumn].first;
                } else if (selectedCard == null) {
                    tappedRow = cursorRow;
                    cursorRow = tableau[cursorColumn].count - 1 - tableau[cursorColumn].first;
                    for (int i = tableau[cursorColumn].count - 1; i > 0 && tableau[cursorColumn].cards[i - 1].isFaceUp()
                            && tableau[cursorColumn].cards[i].suit == tableau[cursorColumn].cards[i - 1].suit
                            && tableau[cursorColumn].cards[i].rank + 1 == tableau[cursorColumn].cards[i - 1].rank && i - tableau[cursorColumn].first > tappedRow; i--) {
                        cursorRow = i - 1 - tableau[cursorColumn].first;
                    }
                }
            }
            if (selectedCard == null && tableau[cursorColumn].count > 0 && cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                selectSpider();
                return;
            }
            if (tableau[cursorColumn].count == 0 || cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                selectSpider();
                return;
            }
            if (tableau[cursorColumn].last >= tableau[cursorColumn].count - 1 || x < cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2
                    || x > cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2 + spriteRects[10][2] || y < boardBottom + cardHeight + spriteRects[10][3] / 3
                    || y > boardBottom + cardHeight + 4 * spriteRects[10][3] / 3) {
                return;
            }
            tableau[cursorColumn].first++;
            tableau[cursorColumn].last++;
        } else {
            if (y < topY + cardHeight && cursorColumn == piles[0].column && piles[0].count > 0) {
                selectSpider();
                return;
            }
            if (y >= tableauY || tableau[cursorColumn].count == -1 || tableau[cursorColumn].first <= 0 || x < cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2
                    || x > cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2 + spriteRects[11][2] || y < tableauY - 3 * spriteRects[11][3] / 2
                    || y > tableauY - spriteRects[11][3] / 2) {
                return;
            }
            tableau[cursorColumn].first--;
            tableau[cursorColumn].last--;
        }
        layoutPile(tableau[cursorColumn]);
    }

    /**
     * Any face-up cards may move together here, so the selection reaches down to the tapped card
     * as long as every card in between is face up; tappedRow is made absolute by adding first
     * before the loop compares it with card indexes. The down arrow zone sits 5 px higher than in
     * the other tap methods.
     */
    public final void tapScorpion(int x, int y) {
        if (cursorInTableau) {
            cursorRow = (y - tableauY) / 10;
            if (tableau[cursorColumn].count == -1) {
                return;
            }
            if (tableau[cursorColumn].count > 0 && y <= tableau[cursorColumn].cards[tableau[cursorColumn].last].y + cardHeight) {
                if (cursorRow >= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                    cursorRow = tableau[cursorColumn].last - tableau[cursorColumn].first;
                } else if (selectedCard == null) {
                    tappedRow = cursorRow + tableau[cursorColumn].first;
                    cursorRow = tableau[cursorColumn].count - 1 - tableau[cursorColumn].first;
                    for (int i = tableau[cursorColumn].count - 1; i > 0 && tableau[cursorColumn].cards[i - 1].isFaceUp() && i > tappedRow; i--) {
                        cursorRow = i - 1 - tableau[cursorColumn].first;
                    }
                }
            }
            if (selectedCard == null && tableau[cursorColumn].count > 0 && cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                selectScorpion();
                return;
            }
            if (tableau[cursorColumn].count == 0 || cursorRow <= tableau[cursorColumn].last - tableau[cursorColumn].first) {
                selectScorpion();
                return;
            }
            if (tableau[cursorColumn].last >= tableau[cursorColumn].count - 1 || x < cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2
                    || x > cursorColumn * columnWidth + (cardWidth - spriteRects[10][2]) / 2 + spriteRects[10][2] || y < boardBottom + cardHeight + spriteRects[10][3] / 3 - 5
                    || y > boardBottom + cardHeight + 4 * spriteRects[10][3] / 3 - 5) {
                return;
            }
            tableau[cursorColumn].first++;
            tableau[cursorColumn].last++;
        } else {
            if (y < topY + cardHeight && cursorColumn == piles[0].column && piles[0].count > 0) {
                selectScorpion();
                return;
            }
            if (y >= tableauY || tableau[cursorColumn].count == -1 || tableau[cursorColumn].first <= 0 || x < cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2
                    || x > cursorColumn * columnWidth + (cardWidth - spriteRects[11][2]) / 2 + spriteRects[11][2] || y < tableauY - 3 * spriteRects[11][3] / 2
                    || y > tableauY - spriteRects[11][3] / 2) {
                return;
            }
            tableau[cursorColumn].first--;
            tableau[cursorColumn].last--;
        }
        layoutPile(tableau[cursorColumn]);
    }
}

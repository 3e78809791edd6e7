/*
 * Runs the in-game shop: the player picks an item and confirms, and an order canvas replaces the
 * game screen; when setConfirm reports success, the item's reward is applied and the game is
 * saved. open saves the current screen state, switches to shop screen -20 and selects a row from
 * menuPages. handleInput moves the cursor and advances stage, update steps stage through its timed
 * ranges and applies rewards, and paint draws the list, the description and a message chosen by
 * stage. Items 4 and 7 hand off to the training screen, driven by updateTraining,
 * handleTrainingKey and paintTraining, which show each raised pet in turn before returning.
 * restoreState puts back the saved screen when the shop closes.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class ShopMenu
{
    /**
     * Single shared instance created by getInstance; the constructor also stores itself here.
     */
    private static ShopMenu instance;
    /**
     * Game screen whose gold, medals, optionBytes, pet slots and screen state the shop reads and
     * changes.
     */
    private BattleScreen game;
    /**
     * Wrapped description of the entry under the cursor, rebuilt by open and on each left/right
     * move, drawn by paint 23 pixels per line.
     */
    private StringBuffer[] descLines;
    /**
     * screenState saved by open and put back by restoreState; the item 4 reward sets it to -1,
     * which makes restoreState go to screen -10 and makes updateTraining return to the shop at
     * -20.
     */
    private int savedState;
    /**
     * Each page lists itemInfo rows; entry 0 doubles as the page title, and on pages with more
     * than one entry the entries from 1 on are the selectable items, so page 0 titles itself with
     * itemInfo[0] and lists items 2, 4 and 5.
     */
    private byte[][] menuPages;
    /**
     * cursor[0] is the selected page entry and cursor[1] the first entry visible in the list
     * window; open sets both to the same value.
     */
    private byte[] cursor;
    /**
     * Number of list rows visible at once; open sets it to 5.
     */
    private byte rowCount;
    private byte previousState;
    /**
     * Index into menuPages of the page being shown.
     */
    private byte itemIndex;
    /**
     * Page entry minus 1, used as the index into purchaseData, confirmTexts, prices, priceLabels
     * and smsCodes, which each hold eight entries matching itemInfo rows 1 to 8.
     */
    private byte selected;
    /**
     * Purchase progress: -1 browsing, 0 prompt, 1 and 2 sending, 3 failed, 4 to 14 a success
     * countdown ending in the reward, 15 saving, 16 to 23 saved text, 24 to 34 a second success
     * text; update and paint both advance it.
     */
    private byte stage;
    /**
     * Pet slot the training screen is currently showing or checking.
     */
    private byte petIndex;
    /**
     * Cleared by restoreState when the shop returns to screen state -31.
     */
    public boolean active;
    /**
     * Set when item 6 is rewarded and reset by open.
     */
    public boolean purchased;
    /**
     * Passed to OrderCanvas together with the matching label and SMS code for the selected item.
     */
    private int[] prices;
    private String[] priceLabels;
    private String[] smsCodes;
    /**
     * Row 0 holds only a title, while rows 1 to 8 hold a name and a description; open selects
     * entry 1 on a multi-entry page, so it never reads a description from row 0.
     */
    private String[][] itemInfo = {
        {"Tin nhắn"},
        {"Mua 30000 kim", "Là công tử của một trong Tứ Đại Gia Tộc, sao có thể thiếu tiền! Đầu tư một lần duy nhất giá trị càng lớn. Chỉ cần nhắn 1 tin nhắn 15000đ, lập tức có ngay 30000 kim."},
        {"Mua 5000 kim", "Là công tử của một trong Tứ Đại Gia Tộc, sao có thể thiếu tiền! Chỉ cần nhắn 1 tin nhắn 5000đ, lập tức có được 5000 kim."},
        {"Mua 50 huy chương", "Huy chương có thể mua sắm gấp đôi kinh nghiệm, kỹ năng Sủng Vật, Sủng Vật mạnh bắt được cần các loại đạo cụ thần kỳ. Chỉ cần nhắn 1 tin nhắn 15000đ, lập tức có được 50 huy chương"},
        {"Mua 10 huy chương", "Huy chương có thể mua sắm gấp đôi kinh nghiệm, kỹ năng Sủng Vật, Sủng Vật mạnh bắt được cần các loại đạo cụ thần kỳ. Chỉ cần nhắn 1 tin nhắn 5000đ, lập tức có được 10 huy chương"},
        {"Sủng Vật thăng cấp", "Bạn có thể tùy ý chọn mang theo, Sủng Vật lập tức tăng lên 5 cấp (không thể tăng quá cấp 70). Chỉ cần nhắn 1 tin nhắn 10000đ."},
        {"Mua Dị thú", "Dị thú cưỡi rất đáng yêu, tốc độ di chuyển có thể tăng gấp đôi, lại không gặp bất cứ kẻ địch nào! Chỉ cần nhắn 1 tin nhắn 10000đ, bạn sẽ có ngay dị thú."},
        {"Bản chính", "Muốn vượt qua thử thách để trở thành Hoàng Kim Huấn luyện sư, cứu Vương quốc Cầu vồng thoát khỏi kế hoạch đen tối? Chỉ cần nhắn 1 tin nhắn 15000đ, bạn sẽ được chơi với số lần chơi không giới hạn. Đồng thời bạn sẽ được tặng ngay 5 huy chương (để mua sắm đạo cụ mạnh)"},
        {"Hồi sinh", "Trong chiến đấu khó tránh khỏi cái chết, chỉ cần nhắn 1 tin 10000đ có thể hồi phục toàn bộ số Sủng Vật bạn mang theo. Đồng thời Sủng Vật của bạn sẽ ngay lập tức tăng lên 5 cấp (qua 70 cấp Sủng Vật không thể tăng cấp), cuộc chiến kế tiếp sẽ dễ dàng hơn."}
    };
    private byte[][] purchaseData;
    /**
     * One prompt per item; only element 0 is read, as the prompt handed to OrderCanvas.
     */
    private String[][] confirmTexts;

    /**
     * Order canvas rebuilt on each confirm press and shown by update while stage is 2.
     */
    private OrderCanvas dialog;

    /**
     * Creates the menu on the first call; later calls return the same instance and ignore the game
     * argument.
     */
    public static ShopMenu getInstance(BattleScreen game)
    {
        if (instance == null)
        {
            instance = new ShopMenu(game);
        }
        return instance;
    }

    /**
     * Fills the fixed shop tables; rowCount, the cursor position and the description are left for
     * open to set.
     */
    private ShopMenu(BattleScreen game)
    {
        new StringBuffer();
        new StringBuffer();
        this.active = true;
        this.purchased = false;
        // Page 0 shows itemInfo[0] only as its title, while the single-entry pages 1 to 3 show
        // items 6, 7 and 8 on their own.
        this.menuPages = new byte[][] {{0, 2, 4, 5}, {6}, {7}, {8}};
        this.cursor = new byte[2];
        this.stage = -1;
        // Indexed by selected (page entry minus 1); column 1 is the number of confirmations needed
        // and column 2 an index into game.optionBytes.
        this.purchaseData = new byte[][] { {1, 2, 1}, {1, 1, 2}, {1, 2, 3}, {1, 1, 4}, {1, 1, 5}, {1, 1, 0}, {1, 1, 6}, {1, 1, 5} };
        this.confirmTexts = new String[][] {
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 5000 kim. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 5000 kim. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 50 huy chương. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 10 huy chương. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ có Sủng Vật thăng cấp. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được Dị thú. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ kích hoạt trò chơi. Bạn có muốn nhắn tin không?"},
            {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được hồi sinh. Bạn có muốn nhắn tin không?"}
        };
        this.prices = new int[] {2, 2, 2, 2, 2, 2, 2, 2};
        this.priceLabels = new String[] {"30000 kim", "5000 kim", "50 huy chương", "10 huy chương", "Sủng Vật thăng cấp", "Dị thú", "Bản chính", "Hồi sinh"};
        this.smsCodes = new String[] {"01", "02", "03", "04", "05", "06", "07", "08"};
        this.game = game;
        instance = this;
    }

    /**
     * Enters the shop on page itemIndex, remembering the screen state and the player's state code
     * for restoreState, and clears the stage and purchase flag left by an earlier visit.
     */
    public final void open(int itemIndex, boolean pet)
    {
        this.savedState = BattleScreen.screenState;
        this.previousState = game.player.flags.stateCode;
        this.active = true;
        this.purchased = false;
        // -20 is the shop screen; updateTraining also returns here after an item 4 run.
        BattleScreen.screenState = -20;
        this.itemIndex = (byte)itemIndex;
        this.rowCount = (byte)5;
        this.stage = -1;
        // Multi-entry pages start on entry 1, the first item after the title entry, and
        // single-entry pages use entry 0; on page 0 this picks entry 2, so selected becomes 1 and
        // the description comes from itemInfo[2].
        this.cursor[0] = this.cursor[1] = (byte)(this.menuPages[this.itemIndex].length > 1 ? 1 : 0);
        this.selected = (byte)(this.menuPages[this.itemIndex][this.cursor[0]] - 1);
        this.descLines = GameUtil.wrapTextToWidth(this.itemInfo[this.menuPages[this.itemIndex][this.cursor[0]]][1], 202);
    }

    /**
     * Draws the frame, page title, item list for multi-entry pages, description box and, from
     * stage 0 on, a message chosen by stage; it also advances stage inside 16 to 22 and 24 to 33,
     * so each paint moves those ranges on by one.
     */
    public final void paint()
    {
        ShopMenu menu;
        int row, top, boxHeight, line;
        boolean leftKey, rightKey;
        String message;
        menu = this;
        UiRenderer.clearScreen();
        UiRenderer.drawFilledBox(1, 1, 238, 319);

        // Page 1, whose only entry is 6, gets a wider title tab than the other pages.
        if (menu.menuPages[menu.itemIndex][0] == 6)
        {
            UiRenderer.drawTab(63, 4, 114, 23, 4);
        }
        else
        {
            UiRenderer.drawTab(82, 4, 76, 19, 4);
        }

        UiRenderer.drawStyledText(menu.itemInfo[menu.menuPages[menu.itemIndex][0]][0], 120, 4, 17, 0, 1);
        top = 25;

        // The list appears only on multi-entry pages; single-entry pages give the description the
        // full height.
        if (menu.menuPages[menu.itemIndex].length > 1)
        {
            UiRenderer.drawTab(6, 25, 213, 23 * menu.rowCount, 1);
            // The scroll bar leaves out the title entry, so its position is cursor[0] - 1 out of
            // length - 1; page 0 has 3 positions.
            UiRenderer.getInstance().drawScrollBar(221, 25, 23 * menu.rowCount, menu.cursor[0] - 1, menu.menuPages[menu.itemIndex].length - 1, true);
            UiRenderer.getInstance().drawGrid(menu.rowCount, 6, 27, 213, 2, 23, -1, menu.cursor[0] - menu.cursor[1], 4, 2);

            // Draws from the first visible entry until rowCount rows or the page end; on page 0
            // with cursor[1] at 1 that is entries 1 to 3 at y 29, 51 and 73.
            for (row = menu.cursor[1]; row < menu.cursor[1] + menu.rowCount && row < menu.menuPages[menu.itemIndex].length; ++row)
            {
                UiRenderer.drawStyledText(menu.itemInfo[menu.menuPages[menu.itemIndex][row]][0], 120, 29 + (row - menu.cursor[1]) * 22, 17, menu.cursor[0] == row ? 0 : 3, 0);
            }

            // With rowCount 5 the list takes 115 pixels, so the description box starts at 145 and
            // is 164 high; without a list it starts at 25 and is 284 high.
            top = 25 + (23 * menu.rowCount + 5);
        }

        boxHeight = 319 - (top + 10);
        UiRenderer.drawTab(6, top, 228, boxHeight, 2);

        for (line = 0; line < menu.descLines.length; ++line)
        {
            UiRenderer.drawTextWithIcons(menu.descLines[line].toString(), 19, top + 23 * line, 12, 0);
        }

        leftKey = true;
        rightKey = true;

        // Stages 1 and 2 show the sending text, 3 the failure text with the left key off, 4 to 14
        // and 24 to 33 the success text, 15 the auto-save text, 16 to 22 the saved text, and 23 or
        // 34 and up an empty message.
        if (menu.stage >= 0)
        {
            message = "";

            if (menu.stage == 0)
            {
                if (menu.purchaseData[menu.selected][2] >= 0)
                {
                    byte[] counts = menu.game.optionBytes;
                }

                byte[][] data = menu.purchaseData;
                byte item = menu.selected;
                // The prompt drawn here is the shared one from getConfirmText; the per-item texts
                // go to the order canvas.
                message = getConfirmText();
            }
            else if (menu.stage != 1 && menu.stage != 2)
            {
                if (menu.stage == 3)
                {
                    message = "Gửi đi thất bại!";
                    leftKey = false;
                }
                else if ((menu.stage <= 3 || menu.stage >= 15) && (menu.stage <= 23 || menu.stage >= 34))
                {
                    if (menu.stage == 15)
                    {
                        message = "Tự động Lưu trữ trò chơi.";
                        leftKey = false;
                        rightKey = false;
                    }
                    else if (menu.stage < 23)
                    {
                        // Each paint here moves stage on by one, so 16 reaches 23 after seven
                        // paints, and for items 5 and 6 showMessage runs on each of those paints.
                        message = "Lưu trữ trò chơi thành công.";
                        ++menu.stage;
                        leftKey = false;
                        rightKey = false;

                        if (menu.selected == 5)
                        {
                            menu.game.showMessage("Mua thành công! Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", -1);
                        }
                        else if (menu.selected == 6)
                        {
                            menu.game.showMessage("Mua thành công! Đạt được 5 huy chương (Có thể xem tại menu Hành trang). Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", 0);
                        }
                    }
                }
                else
                {
                    message = "Mua thành công!";
                    leftKey = false;
                    rightKey = false;

                    // Paint drives stage from 24 up to 34, where update returns the shop to
                    // browsing.
                    if (menu.stage > 23 && menu.stage < 34)
                    {
                        ++menu.stage;
                    }
                }
            }
            else
            {
                message = "Gửi...";
                leftKey = false;
                rightKey = false;
            }

            BattleScreen.drawWrappedDialog(message, 120, 0);
        }

        // Both soft keys are hidden while sending, saving or showing success; only the left one is
        // hidden while the failure text is up.
        UiRenderer.getInstance().drawSoftKeys(leftKey, rightKey);
    }

    /**
     * Steps the stage machine once per call: moves 1 to 2, shows the order canvas while at 2,
     * counts 4 through 14 and applies the reward on leaving 14, saves at 15, and at 23 or 34
     * returns to browsing or leaves the shop.
     */
    public final void update()
    {
        ShopMenu menu = this;

        if (menu.stage == 1)
        {
            // Stage 1 leads to stage 2, which shows the order screen.
            menu.stage = 2;
        }
        else if (menu.stage == 2)
        {
            // Hands this menu to the order canvas and makes the canvas the current displayable;
            // stage stays 2 until setConfirm changes it, so each call until then repeats this.
            menu.dialog.session = menu;
            Display.getDisplay(BattleScreen.canvas.midlet).setCurrent(menu.dialog);

            if (menu.stage == 4 && menu.purchaseData[menu.selected][1] > 1)
            {
                if (++menu.game.optionBytes[menu.purchaseData[menu.selected][2]] != menu.purchaseData[menu.selected][1])
                {
                    menu.stage = 0;
                    GameUtil.accessRecord(5, menu.game.optionBytes, 2);
                    GameUtil.accessRecord(5, null, 4);
                }
                else
                {
                    menu.game.optionBytes[menu.purchaseData[menu.selected][2]] = 0;
                }
            }
        }

        // The post-increment means the reward runs only on the call that finds 14 and leaves stage
        // at 15 for the save, so a success takes eleven calls from stage 4.
        if (menu.stage > 3 && menu.stage < 15)
        {
            if (menu.stage++ != 14)
            {
                return;
            }

            // Rewards follow priceLabels: items 0 to 3 add gold or medals, 4 and 7 start the pet
            // training screen, 5 sets optionBytes[0], and 6 sets optionBytes[6] through
            // purchaseData, adds 5 medals and sets purchased.
            switch (menu.selected)
            {
                case 0:
                    menu.game.gold += 30000;
                    return;
                case 1:
                    menu.game.gold += 5000;
                    return;
                case 2:
                    menu.game.medals += 50;
                    return;
                case 3:
                    menu.game.medals += 10;
                    return;
                case 4:
                    // Item 4 clears savedState and then runs on into the item 7 code, so
                    // restoreState later goes to screen -10 and updateTraining returns to the shop
                    // at -20; item 7 keeps savedState.
                    menu.savedState = -1;

                case 7:
                    ShopMenu target = menu;
                    BattleScreen.screenState = -21;
                    target.petIndex = 0;
                    target.game.trainingPhase = 0;

                    // levelData and itemLimits are rebuilt unless the shop was opened from screen
                    // -31; for item 4 savedState is -1 here, so they are always rebuilt.
                    if (target.savedState != -31)
                    {
                        target.game.levelData = null;
                        target.game.levelData = new byte[target.game.slotCount][2];
                        target.game.itemLimits = null;
                        target.game.itemLimits = new short[target.game.slots.length][7];
                    }

                    for (byte slot = 0; slot < target.game.slotCount; slot++)
                    {
                        // Slots with stats[2] of 70 or more are only restored; each other slot
                        // stores stats[2] in itemLimits[slot][6], is flagged in levelData[slot][0]
                        // for the training display, and gets five rounds of updatePetStats and
                        // assignSkills, keeping the last battleMode other than -1.
                        if (target.game.slots[slot].stats[2] >= 70)
                        {
                            BattleScreen.restorePet(target.game.slots[slot]);
                        }
                        else
                        {
                            target.game.itemLimits[slot][6] = (short)target.game.slots[slot].stats[2];
                            target.game.levelData[slot][0] = 1;
                            target.game.levelData[slot][1] = -1;

                            for (byte step = 0; step < 5; step++)
                            {
                                target.game.updatePetStats(slot, false);
                                target.game.assignSkills(target.game.slots[slot]);

                                if (target.game.battleMode != -1)
                                {
                                    target.game.levelData[slot][1] = target.game.battleMode;
                                }
                            }
                        }
                    }

                    return;
                case 5:
                    menu.game.optionBytes[0] = 10;
                    return;
                case 6:
                    menu.game.optionBytes[menu.purchaseData[menu.selected][2]] = 10;
                    menu.game.medals += 5;
                    menu.purchased = true;
                    return;
            }
        }
        else
        {
            if (menu.stage == 15)
            {
                // The save runs one call after the reward and moves stage to 16, where paint shows
                // the saved text.
                menu.game.saveData();
                menu.stage = 16;
                return;
            }

            if (menu.stage == 23)
            {
                // From the first page the shop goes back to browsing; otherwise it leaves once
                // messageShown is 0, and if it is not, stays at stage 23.
                if (menu.itemIndex == 0)
                {
                    menu.stage = -1;
                    return;
                }

                if (menu.game.messageShown == 0)
                {
                    menu.restoreState();
                    return;
                }
            }
            else if (menu.stage == 34)
            {
                // Stage 34, reached as paint counts up from 24, returns to browsing.
                menu.stage = -1;
                return;
            }
        }
    }

    /**
     * Reads keys by stage: left/right move the cursor while browsing, confirm steps -1 to 0 to 1
     * and builds the order canvas, and cancel leaves the shop from browsing or returns to browsing
     * from stages 0, 3 and 24.
     */
    public final void handleInput()
    {
        navigation:
        {
            // Up and down only consult the cooldown here; the cursor itself moves on left and
            // right.
            if (stage == -1)
            {
                if (GameUtil.isUpPressed())
                {
                    if (GameUtil.tryAcquireCooldown())
                    {
                        return;
                    }
                    break navigation;
                }
            }

            if (stage == -1)
            {
                if (GameUtil.isUpOrDownPressed())
                {
                    if (GameUtil.tryAcquireCooldown())
                    {
                        return;
                    }
                }
            }
        }

        if (stage == -1)
        {
            if (GameUtil.isLeftOrRightPressed())
            {
                if (GameUtil.tryAcquireCooldown())
                {
                    return;
                }

                // Only multi-entry pages scroll: cursor goes to updateSelection with 1 as the
                // lowest entry, the page length and rowCount, then selected and the description
                // are rebuilt from the new cursor[0].
                if (menuPages[itemIndex].length > 1)
                {
                    GameUtil.updateSelection(cursor, 1, menuPages[itemIndex].length, rowCount);
                    selected = (byte)(menuPages[itemIndex][cursor[0]] - 1);
                    descLines = GameUtil.wrapTextToWidth(itemInfo[menuPages[itemIndex][cursor[0]]][1], 202);
                    return;
                }

                return;
            }
        }

        if (stage == -1 || stage == 0)
        {
            if (GameUtil.isConfirmPressed())
            {
                GameUtil.reset();

                // the pet level-up item needs at least one pet below level 70
                if (selected == 4 && cursor[0] != 7)
                {
                    // The level-up item is refused when there are no pets at all, and also when
                    // every pet's stats[2] is 70 or more.
                    if (game.slotCount <= 0)
                    {
                        stage = -1;
                        game.showMessage("Hiện tại không thể thăng cấp Sủng Vật!", 0);
                        return;
                    }

                    if (!hasLivingPet())
                    {
                        stage = -1;
                        game.showMessage("Hiện tại không thể thăng cấp Sủng Vật!", 0);
                        return;
                    }
                }

                // For an item that needs more than one confirmation (purchaseData column 1) and
                // whose counter in optionBytes is partway, a press while browsing goes straight to
                // the prompt without building a new order canvas.
                if (stage != 0 && purchaseData[selected][1] > 1 && game.optionBytes[purchaseData[selected][2]] > 0 && game.optionBytes[purchaseData[selected][2]] != purchaseData[selected][1])
                {
                    stage = 0;
                    return;
                }

                // The first press shows the prompt at stage 0; a second press at the prompt moves
                // to sending at stage 1, which update turns into showing the canvas.
                if (stage != 0)
                {
                    stage = 0;
                }
                else
                {
                    stage = 1;
                }

                // A fresh canvas is built on both presses from the selected item's code, price,
                // label and prompt; update shows the one built on the second press.
                dialog = new OrderCanvas(BattleScreen.canvas.midlet, BattleScreen.instance, "406", "085", smsCodes[selected], null, prices[selected], priceLabels[selected], confirmTexts[selected][0], "000-00000000");
                return;
            }
        }

        if (stage == -1 || stage == 0 || stage == 3 || stage == 24)
        {
            if (GameUtil.isCancelPressed())
            {
                GameUtil.reset();

                // Cancel while browsing closes the shop through restoreState; at the prompt, the
                // failure text or stage 24 it only returns to browsing.
                if (stage == -1)
                {
                    restoreState();

                    if (selected == 6)
                    {
                        return;
                    }
                }
                else
                {
                    stage = -1;
                }
            }
        }
    }

    /**
     * Draws the same screen as paint, including its stage steps inside 16 to 22 and 24 to 33, so
     * calling both in one frame would advance those ranges twice.
     */
    private void paintMenu()
    {
        ShopMenu menu;
        int row, top, boxHeight, line;
        String message;
        boolean leftKey, rightKey;
        menu = this;
        UiRenderer.clearScreen();
        UiRenderer.drawFilledBox(1, 1, 238, 319);

        if (menu.menuPages[menu.itemIndex][0] == 6)
        {
            UiRenderer.drawTab(63, 4, 114, 23, 4);
        }
        else
        {
            UiRenderer.drawTab(82, 4, 76, 19, 4);
        }

        UiRenderer.drawStyledText(menu.itemInfo[menu.menuPages[menu.itemIndex][0]][0], 120, 4, 17, 0, 1);
        top = 25;

        if (menu.menuPages[menu.itemIndex].length > 1)
        {
            UiRenderer.drawTab(6, 25, 213, 23 * menu.rowCount, 1);
            UiRenderer.getInstance().drawScrollBar(221, 25, 23 * menu.rowCount, menu.cursor[0] - 1, menu.menuPages[menu.itemIndex].length - 1, true);
            UiRenderer.getInstance().drawGrid(menu.rowCount, 6, 27, 213, 2, 23, -1, menu.cursor[0] - menu.cursor[1], 4, 2);

            for (row = menu.cursor[1]; row < menu.cursor[1] + menu.rowCount && row < menu.menuPages[menu.itemIndex].length; ++row)
            {
                UiRenderer.drawStyledText(menu.itemInfo[menu.menuPages[menu.itemIndex][row]][0], 120, 29 + (row - menu.cursor[1]) * 22, 17, menu.cursor[0] == row ? 0 : 3, 0);
            }

            top = 25 + (23 * menu.rowCount + 5);
        }
        
        boxHeight = 319 - (top + 10);
        UiRenderer.drawTab(6, top, 228, boxHeight, 2);

        for (line = 0; line < menu.descLines.length; ++line)
        {
            UiRenderer.drawTextWithIcons(menu.descLines[line].toString(), 19, top + 23 * line, 12, 0);
        }

        leftKey = true;
        rightKey = true;

        if (menu.stage >= 0)
        {
            message = "";

            if (menu.stage == 0)
            {
                if (menu.purchaseData[menu.selected][2] >= 0)
                {
                    byte[] counts = menu.game.optionBytes;
                }

                byte[][] data = menu.purchaseData;
                byte item = menu.selected;
                message = getConfirmText();
            }
            else if (menu.stage != 1 && menu.stage != 2)
            {
                if (menu.stage == 3)
                {
                    message = "Gửi đi thất bại!";
                    leftKey = false;
                }
                else if ((menu.stage <= 3 || menu.stage >= 15) && (menu.stage <= 23 || menu.stage >= 34))
                {
                    if (menu.stage == 15)
                    {
                        message = "Tự động Lưu trữ trò chơi.";
                        leftKey = false;
                        rightKey = false;
                    }
                    else if (menu.stage < 23)
                    {
                        message = "Lưu trữ trò chơi thành công.";
                        ++menu.stage;
                        leftKey = false;
                        rightKey = false;

                        if (menu.selected == 5)
                        {
                            menu.game.showMessage("Mua thành công! Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", -1);
                        }
                        else if (menu.selected == 6)
                        {
                            menu.game.showMessage("Mua thành công! Đạt được 5 huy chương (Có thể xem tại menu Hành trang). Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", 0);
                        }
                    }
                }
                else
                {
                    message = "Mua thành công!";
                    leftKey = false;
                    rightKey = false;

                    if (menu.stage > 23 && menu.stage < 34)
                    {
                        ++menu.stage;
                    }
                }
            }
            else
            {
                message = "Gửi...";
                leftKey = false;
                rightKey = false;
            }

            BattleScreen.drawWrappedDialog(message, 120, 0);
        }

        UiRenderer.getInstance().drawSoftKeys(leftKey, rightKey);
    }

    /**
     * Draws only the stage message and soft keys from paint, without background, list or
     * description, and advances stage in the same ranges.
     */
    private void showResult()
    {
        boolean leftKey = true;
        boolean rightKey = true;

        if (stage >= 0)
        {
            String message = "";

            if (stage == 0)
            {
                if (purchaseData[selected][2] >= 0)
                {
                    byte[] counts = game.optionBytes;
                }

                byte[][] data = purchaseData;
                byte item = selected;
                message = getConfirmText();
            }
            else if (stage != 1 && stage != 2)
            {
                if (stage == 3)
                {
                    message = "Gửi đi thất bại!";
                    leftKey = false;
                }
                else if ((stage <= 3 || stage >= 15) && (stage <= 23 || stage >= 34))
                {
                    if (stage == 15)
                    {
                        message = "Tự động Lưu trữ trò chơi.";
                        leftKey = false;
                        rightKey = false;
                    }
                    else if (stage < 23)
                    {
                        message = "Lưu trữ trò chơi thành công.";
                        ++stage;
                        leftKey = false;
                        rightKey = false;

                        if (selected == 5)
                        {
                            game.showMessage("Mua thành công! Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", -1);
                        }
                        else if (selected == 6)
                        {
                            game.showMessage("Mua thành công! Đạt được 5 huy chương (Có thể xem tại menu Hành trang). Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", 0);
                        }
                    }
                }
                else
                {
                    message = "Mua thành công!";
                    leftKey = false;
                    rightKey = false;

                    if (stage > 23 && stage < 34)
                    {
                        ++stage;
                    }
                }
            }
            else
            {
                message = "Gửi...";
                leftKey = false;
                rightKey = false;
            }

            BattleScreen.drawWrappedDialog(message, 120, 0);
        }

        UiRenderer.getInstance().drawSoftKeys(leftKey, rightKey);
    }

    /**
     * Same prompt for every item.
     */
    private static String getConfirmText()
    {
        return "Bạn có muốn thực hiện chức năng này không?";
    }

    /**
     * Returns to the screen saved by open and restores the player's state code, and a return to
     * -31 also clears active; with savedState -1, set by item 4, it goes to screen -10 and leaves
     * the state code as it is.
     */
    private void restoreState()
    {
        if (savedState != -1)
        {
            BattleScreen.screenState = savedState;
            game.player.flags.stateCode = previousState;

            if (BattleScreen.screenState == -31)
            {
                active = false;
            }
        }
        else
        {
            BattleScreen.screenState = -10;
        }
    }

    /**
     * Draws the evolution view for the current pet only while a stat display is up, that is, while
     * trainingPhase is 1.
     */
    public final void paintTraining()
    {
        if (game.trainingPhase != 1)
        {
            return;
        }

        game.renderEvolution(0, petIndex, true);
    }

    /**
     * Walks the party one pet per call while trainingPhase is 0, showing the stat gains for each
     * pet marked in levelData; trainingPhase 1 waits for trainingTimer to run down.
     */
    public final void updateTraining()
    {
        if (game.trainingPhase == 0)
        {
            if (game.levelData[petIndex][0] == 1)
            {
                // The flag is cleared before the display starts, so the next phase-0 call finds it
                // clear and moves petIndex on; each flagged pet is shown once.
                game.levelData[petIndex][0] = 0;
                game.trainingPhase = 1;
                // handleTrainingKey ends the display only after this timer has come down from 52
                // to 0.
                game.trainingTimer = 52;
                game.updatePetStats(petIndex, true);
                // Shows itemLimits columns 0, 1, 3, 4 and 5 for this pet with a plus sign; column
                // 6 holds the stats[2] value stored before the level-ups.
                game.loadLines(new StringBuffer("Sinh mệnh: +").append(game.itemLimits[petIndex][0]).append("#npow").append(": +").append(game.itemLimits[petIndex][1]).toString(), 240, 0);
                game.loadLines(new StringBuffer("Sức mạnh: +").append(game.itemLimits[petIndex][3]).append("#nPhòng ngự").append(": +").append(game.itemLimits[petIndex][4]).append("#nNhanh nhẹn").append(": +").append(game.itemLimits[petIndex][5]).toString(), 240, 1);
                game.loadNpcSprites(2, game.levelTable[game.slots[petIndex].stats[0]][0], 1);
            }
            else
            {
                ++petIndex;
            }

            // After the last slot, an item 4 run (savedState -1) returns to the shop and drops
            // both training arrays; otherwise the saved screen comes back.
            if (petIndex >= game.slotCount)
            {
                if (savedState == -1)
                {
                    BattleScreen.screenState = -20;
                    game.levelData = null;
                    game.itemLimits = null;
                    return;
                }

                BattleScreen.screenState = savedState;

                // Back at screen -31 the player unit's sprite, mode and slot order are refreshed,
                // and each slot's stats[2] is written to itemLimits at the row given by its
                // stats[1], so itemLimits stays allocated.
                if (savedState == -31)
                {
                    game.loadNpcSprites(2, game.levelTable[game.playerUnit.currentItem().stats[0]][0], 1);
                    game.playerUnit.mode = 0;
                    game.sortUnitSlots(game.playerUnit.currentItem());
                    byte slot = 0;

                    while (true)
                    {
                        if (slot >= game.slotCount)
                        {
                            return;
                        }

                        game.itemLimits[game.slots[slot].stats[1]][6] = (short)game.slots[slot].stats[2];
                        ++slot;
                    }
                }
            }
        }
        else if (game.trainingPhase == 1)
        {
            // Phase 1 moves trainingTimer toward zero through moveTowardZero, passing 4 as the
            // step.
            game.trainingTimer = (byte)GameUtil.moveTowardZero(game.trainingTimer, 4, true);
        }
    }

    /**
     * Ends the stat display once trainingTimer has reached zero and the cooldown is free, letting
     * updateTraining move to the next pet.
     */
    public final void handleTrainingKey()
    {
        // A press is ignored while the cooldown check returns true.
        if (GameUtil.tryAcquireCooldown())
        {
            return;
        }

        if (game.trainingPhase == 1 && game.trainingTimer == 0)
        {
            game.trainingPhase = 0;
        }
    }

    /**
     * Sets up the same training run as the item 4 and 7 rewards in update: switches to screen -21,
     * starts at pet 0 and flags every slot with stats[2] below 70 after five level-up rounds.
     */
    private void startTraining()
    {
        BattleScreen.screenState = -21;
        petIndex = 0;
        game.trainingPhase = 0;

        if (savedState != -31)
        {
            game.levelData = null;
            game.levelData = new byte[game.slotCount][2];
            game.itemLimits = null;
            game.itemLimits = new short[game.slots.length][7];
        }

        for (byte slot = 0; slot < game.slotCount; slot++)
        {
            if (game.slots[slot].stats[2] >= 70)
            {
                BattleScreen.restorePet(game.slots[slot]);
            }
            else
            {
                game.itemLimits[slot][6] = (short)game.slots[slot].stats[2];
                game.levelData[slot][0] = 1;
                game.levelData[slot][1] = -1;

                for (byte step = 0; step < 5; step++)
                {
                    game.updatePetStats(slot, false);
                    game.assignSkills(game.slots[slot]);

                    if (game.battleMode != -1)
                    {
                        game.levelData[slot][1] = game.battleMode;
                    }
                }
            }
        }
    }

    /**
     * Scans from the last slot down and returns true on the first pet whose stats[2] is below 70;
     * with slotCount 0 the loop starts at -1 and the result is false.
     */
    private boolean hasLivingPet()
    {
        for (byte i = (byte)(game.slotCount - 1); i >= 0; --i)
        {
            if (game.slots[i].stats[2] < 70)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Records the order result: true moves to stage 4, starting the success countdown in update,
     * and false to stage 3, which shows the failure text until cancel.
     */
    public final void setConfirm(boolean confirmed)
    {
        stage = confirmed ? (byte)4 : (byte)3;
    }

    /**
     * Index of the selected item in the purchase tables.
     */
    public final int getSelected()
    {
        return selected;
    }
}

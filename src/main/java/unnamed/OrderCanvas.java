package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS order screen the shop shows: the price, the operator's message and the support number.
 * The left soft key sends the order, the right one drops it; either way the shop is told the
 * result and the display goes back to the game.
 */
public final class OrderCanvas extends FullCanvas implements Runnable {
    /**
     * The constructor never sets this, and finish calls setConfirm on it, so it must be assigned
     * before any key press.
     */
    public ShopMenu session;
    private MIDlet midlet;
    private String gameId, counterId, smsCode, packageId, priceLabel, confirmText, supportNumber;
    private int price;
    private PaymentInfo info;
    private boolean sending;

    public OrderCanvas(MIDlet midlet, BattleScreen game, String gameId, String counterId, String smsCode, String packageId, int price, String priceLabel, String confirmText, String supportNumber) {
        this.midlet = midlet;
        this.gameId = gameId;
        this.counterId = counterId;
        this.smsCode = smsCode;
        this.packageId = packageId;
        this.price = price;
        this.priceLabel = priceLabel;
        this.confirmText = confirmText;
        this.supportNumber = supportNumber;
        // An order left unfinished is taken up again; otherwise a new one is built. waitCount is
        // the amount already paid, so the record is complete once it reaches the price.
        this.info = GameSaveManager.loadRecord(gameId, counterId, smsCode, packageId, price);
        if (this.info == null || this.info.waitCount >= price) {
            this.info = SmsPaymentCodes.buildPayment(gameId, counterId, smsCode, packageId, price);
        }
    }

    protected final void paint(Graphics g) {
        UiRenderer.setGraphics(g);
        g.setClip(0, 0, 240, 320);
        UiRenderer.fillRectColor(0, 0, 0, 240, 320);
        UiRenderer.drawFrameBox(4, 4, 232, 290, 2);
        UiRenderer.drawStyledText(this.priceLabel, 120, 10, 17, 3, 0);
        int y = 34;
        String[] texts = new String[]{this.confirmText, "Giá: " + this.price + " - " + this.info.reminder,
                "Nhắn " + this.info.chargeContent + " gửi " + this.info.chargeNumber, "Hỗ trợ: " + this.supportNumber};
        for (int i = 0; i < texts.length; i++) {
            String[] lines = BitmapFont.wrap(texts[i], 210);
            // Each wrapped line takes 18 pixels and each text 8 more. For example, two texts of
            // two lines each end at y = 34 + 4 * 18 + 2 * 8 = 122.
            for (int j = 0; j < lines.length; j++, y += 18) {
                UiRenderer.drawStyledText(lines[j], 14, y, 20, 3, 0);
            }
            y += 8;
        }
        UiRenderer.drawStyledText(this.sending ? "Gửi..." : "Gửi", 4, 320, 36, 0, 0);
        UiRenderer.drawStyledText("Trở về", 236, 320, 40, 0, 0);
    }

    protected final void keyPressed(int keyCode) {
        // While a send is running, every key is ignored, so a second thread never starts and the
        // right key cannot leave mid-send.
        if (this.sending) {
            return;
        }
        if (keyCode == -6) {
            // Sending is set before the repaint so the busy label shows. The blocking SMS calls
            // run on their own thread, not in the key handler.
            this.sending = true;
            repaint();
            new Thread(this).start();
        } else if (keyCode == -7) {
            finish(false);
        }
    }

    /**
     * Sends the charged messages still owed, keeping the order after each one, then the free
     * message where the configuration asks for one.
     */
    public final void run() {
        boolean paid = false;
        try {
            GameSaveManager.version = 30;
            // The order is saved after every message, so a failure resumes from waitCount. With
            // price 15000 and chargePrice 5000, three messages go out. waitCount passes the price
            // when the price is not a multiple of chargePrice.
            while (this.info.waitCount < this.price) {
                send(this.info.chargeNumber, this.info.chargeContent);
                this.info.waitCount += this.info.chargePrice;
                GameSaveManager.saveRecord(this.info, this.gameId, this.counterId, this.smsCode, this.packageId, this.price);
            }
            // An empty freeNumber skips the free message; it must not be null.
            if (this.info.freeNumber.length() != 0) {
                send(this.info.freeNumber, this.info.freeContent);
            }
            // Reached only if every send succeeded. Any exception leaves paid false, but the saved
            // waitCount keeps the messages already sent.
            paid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish(paid);
    }

    private static void send(String number, String text) throws java.io.IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            // The connection is closed even when newMessage or send throws.
            connection.close();
        }
    }

    private void finish(boolean paid) {
        this.session.setConfirm(paid);
        // This runs on the sending thread after a send, or on the key thread after a cancel.
        Display.getDisplay(this.midlet).setCurrent(BattleScreen.canvas);
    }
}

/*
 * Stand-in for the operator's SMS gateway, a billing service that is not rebuilt here. The
 * emulator opens "sms://..." through this class. Every send fails, as an unpaid order does,
 * unless a test's own call to setPaid(true) makes the gateway accept it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static boolean paid = false;
    /** "number|text" of each message the gateway accepted. */
    public static final Vector sent = new Vector();
    private String number;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    /**
     * The type is ignored and a TextMessage is always returned, where JSR 120 rejects unknown
     * types.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String payload) {
                this.text = payload;
            }

            public String getPayloadText() {
                return this.text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("unpaid");
        }
        sent.addElement(this.number + "|" + ((TextMessage) message).getPayloadText());
    }

    public void close() {
    }
}

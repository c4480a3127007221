// Stand-in for the phone's SMS billing gateway (tzsgkhsqiz.Connector), which no registry serves.
// It answers unpaid: send throws, so every send reports failure. Only test code sets paid.
package tzsgkhsqiz;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Connector {
    /** Set only by tests; when true send succeeds and is remembered below. */
    public static boolean paid = false;
    /** The "sms://..." url of the last paid send. */
    public static String lastAddress;
    public static String lastPayload;

    private Connector() {
    }

    public static Object open(String url) throws IOException {
        return new SmsConnection(url);
    }

    private static final class SmsConnection implements MessageConnection {
        private final String url;

        SmsConnection(String url) {
            this.url = url;
        }

        public Message newMessage(String type) {
            return new SmsText();
        }

        public void send(Message message) throws IOException {
            if (!paid) {
                throw new IOException("not paid");
            }
            lastAddress = url;
            lastPayload = ((SmsText) message).payload;
        }

        public void close() {
        }
    }

    private static final class SmsText implements TextMessage {
        private String payload;

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}

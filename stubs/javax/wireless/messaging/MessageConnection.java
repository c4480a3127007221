// Stand-in for the phone's JSR-120 SMS API (javax.wireless.messaging), which no registry serves.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection {
    Message newMessage(String type);

    void send(Message message) throws IOException;

    void close() throws IOException;
}

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import tzsgkhsqiz.Connector;

/**
 * Sends one SMS on whatever thread runs it. The result goes to the service's state byte and, when
 * a listener is set, to its callbacks.
 */
final class SmsSendTask implements Runnable {
    private final SmsService service;
    private final String address;
    private final String content;

    SmsSendTask(SmsService service, String address, String content) {
        this.service = service;
        this.address = address;
        this.content = content;
    }

    public final void run() {
        // Only with useFakeAddress are both the redirected address and the intended address and
        // content written to the log.
        if (this.service.useFakeAddress) {
            DebugLog.log(String.valueOf((new StringBuffer()).append("现在假发的地址是：").append(this.service.fakeAddress)));
            DebugLog.log(String.valueOf((new StringBuffer()).append("真发的地址应该是: ").append(this.address).append(" 发送内容=：").append(this.content)));
        }

        MessageConnection connection = null;

        try {
            String url;
            if (this.service.useFakeAddress) {
                url = String.valueOf((new StringBuffer()).append("sms://").append(this.service.fakeAddress));
            } else {
                url = String.valueOf((new StringBuffer()).append("sms://").append(this.address));
            }
            // The "text" type makes newMessage return a TextMessage, so the cast holds.
            TextMessage message = (TextMessage)(connection = (MessageConnection)Connector.open(url)).newMessage("text");
            // Content containing any of these full-width or ASCII symbols is never sent. That path
            // sets state 2 but calls no listener.
            if (this.content.indexOf("，") == -1 && this.content.indexOf(",") == -1 && this.content.indexOf("@") == -1 && this.content.indexOf("$") == -1 && this.content.indexOf(".") == -1 && this.content.indexOf("。") == -1 && this.content.indexOf("^") == -1 && this.content.indexOf("%") == -1 && this.content.indexOf("&") == -1 && this.content.indexOf("*") == -1 && this.content.indexOf("(") == -1 && this.content.indexOf(")") == -1 && this.content.indexOf("-") == -1 && this.content.indexOf("+") == -1 && this.content.indexOf("|") == -1) {
                message.setPayloadText(this.content);
                connection.send(message);
                // The send time is recorded only after send returns without throwing.
                SmsService.setLastSendTime(this.service, System.currentTimeMillis());
                if (SmsService.getListener(this.service) != null) {
                    SmsService.getListener(this.service).onSendSuccess();
                }

                SmsService.setState(this.service, (byte)1);
                return;
            }
            System.out.println("订单中出现特殊符号，不合法");
            SmsService.setState(this.service, (byte)2);
        } catch (Exception e) {
            if (SmsService.getListener(this.service) != null) {
                SmsService.getListener(this.service).onSendFailure();
            }

            SmsService.setState(this.service, (byte)2);
            e.printStackTrace();
        } finally {
            System.out.println("finally");

            // The connection is closed on every path, including the rejected-content return.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }

        }

    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import tzsgkhsqiz.Connector;

public class SmsSendTaskTest {
    private final SmsService service = new SmsService();
    private final StringBuffer calls = new StringBuffer();

    public SmsSendTaskTest() {
        service.setListener(new SmsService.Listener() {
            public void onSendSuccess() {
                calls.append("success");
            }

            public void onSendFailure() {
                calls.append("failure");
            }
        });
    }

    @After
    public void resetGateway() {
        Connector.paid = false;
        Connector.lastAddress = null;
        Connector.lastPayload = null;
    }

    @Test
    public void unpaidSendFails() throws InterruptedException {
        service.send("10660001", "HELLO").join();
        assertEquals("failure", calls.toString());
        assertEquals(2, service.getState());
    }

    @Test
    public void refusedSymbolFailsWithoutListenerCall() throws InterruptedException {
        Connector.paid = true;
        service.send("10660001", "A,B").join();
        assertEquals("", calls.toString());
        assertEquals(2, service.getState());
    }

    @Test
    public void paidSendSucceeds() throws InterruptedException {
        Connector.paid = true;
        service.send("10660001", "HELLO").join();
        assertEquals("success", calls.toString());
        assertEquals(1, service.getState());
        assertTrue(service.getLastSendTime() != 0L);
        assertEquals("sms://10660001", Connector.lastAddress);
        assertEquals("HELLO", Connector.lastPayload);
    }

    @Test
    public void fakeAddressRedirectsTheMessage() throws InterruptedException {
        Connector.paid = true;
        service.useFakeAddress = true;
        service.fakeAddress = "5550000";
        service.send("10660001", "HELLO").join();
        assertEquals("sms://5550000", Connector.lastAddress);
        assertEquals(1, service.getState());
    }
}

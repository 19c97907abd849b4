import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsItsFullScreenCanvas() throws Exception {
        Phone.start();
        assertTrue(Phone.await(10, () -> ChaseMIDlet.display != null
                && ChaseMIDlet.display.getCurrent() == ChaseMIDlet.gameCanvas));
        assertEquals(176, ChaseMIDlet.gameCanvas.width);
        assertEquals(220, ChaseMIDlet.gameCanvas.height);
        assertTrue(ChaseMIDlet.gameThread.isAlive());
    }
}

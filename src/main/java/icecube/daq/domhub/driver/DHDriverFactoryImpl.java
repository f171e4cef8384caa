/*
 * Supplies card and DOM drivers through one shared instance. It builds a card driver only when
 * that card's proc directory exists, and a DOM driver only while the static mode is 1; otherwise
 * it throws a DHDriverException that names the card or the mode.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

/**
 * The driver factory. Mode 1 drives the real DOR card through its driver and domserv.
 */
public class DHDriverFactoryImpl implements DHDriverFactory {

    private static DHDriverFactoryImpl ourInstance = new DHDriverFactoryImpl();
    /**
     * Static and shared by every caller, so setDhMode changes the result of every later
     * getDOMDriver call.
     */
    private static int dhMode = 1;

    public static DHDriverFactory getInstance()
    {
        return ourInstance;
    }

    public static void setDhMode(int mode)
    {
        dhMode = mode;
    }

    public CardDriver getCardDriver(int card) throws DHDriverException
    {
        if (!CardDriver.isCardPresent(card)) {
            throw new DHDriverException("DOR card " + card + " is not present");
        }
        return new CardDriver(card);
    }

    public DOMDriver getDOMDriver(CardDriver card, int pair, char ab) throws DHDriverException
    {
        if (dhMode != 1) {
            throw new DHDriverException("Unknown driver mode " + dhMode);
        }
        return new RealDOMDriver(card, pair, ab);
    }
}

package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;

/**
 * The drivers of the DOR cards present (0 to 7), found at the first call.
 */
public class DORCardArray {

    private static DORCardArray ourInstance;

    private CardDriver[] cards = new CardDriver[8];

    public static synchronized DORCardArray getInstance() throws DHDriverException {
        if (ourInstance == null) {
            ourInstance = new DORCardArray();
        }
        return ourInstance;
    }

    private DORCardArray() throws DHDriverException {
        DHDriverFactory factory = DHDriverFactoryImpl.getInstance();
        for (int i = 0; i < cards.length; i++) {
            if (CardDriver.isCardPresent(i)) {
                cards[i] = factory.getCardDriver(i);
            }
        }
    }

    /** The card's driver, null if the card is absent. */
    public CardDriver getCard(int card) {
        return cards[card];
    }
}

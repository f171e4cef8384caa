package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

/**
 * Makes the drivers of the DOR cards and of their DOMs.
 */
public interface DHDriverFactory {

    CardDriver getCardDriver(int card) throws DHDriverException;

    DOMDriver getDOMDriver(CardDriver card, int pair, char ab) throws DHDriverException;
}

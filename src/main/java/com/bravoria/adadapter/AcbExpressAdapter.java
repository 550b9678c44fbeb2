package com.bravoria.adadapter;

/**
 * Base class for express adapters.
 */
public abstract class AcbExpressAdapter extends AcbAdapter {

    /**
     * Express adapters carry no context or config; the base receives null for both.
     */
    protected AcbExpressAdapter() {
        super(null, null);
    }

}

package com.lenovo.pay.mobile.iapppaysecservice.ui;

/**
 * What an option of a ChoiceDialog does when it is picked.
 */
public abstract class OptionAction {
    public abstract void execute();
}

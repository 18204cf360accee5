/*
 * Calls TabHost's setTabCoordScale on the wrapped object, looked up with a boxed Float parameter
 * type.
 */
package com.lenovo.themecenter.model.reflect;

public class TabHostEx extends PortingClass {
    public TabHostEx() {
        super("android.widget.TabHost");
    }

   
    public Void setTabCoordScale(Float offset) {
        return invokeInstanceMethod("setTabCoordScale", new Class<?>[]{Float.class}, Void.class, offset);
    }
}

/*
 * A PortingClass for the VM runtime class. getRuntime calls its static factory through a shared
 * instance, and clearGrowthLimit acts on whatever object setRealObject received.
 */
package com.lenovo.themecenter.model.reflect;

/**
 * Reaches dalvik.system.VMRuntime: getRuntime gives the runtime object to pass to setRealObject.
 */
public class VMRuntimeEx extends PortingClass {
    private static VMRuntimeEx vmRuntimeEx = new VMRuntimeEx();

    public VMRuntimeEx() {
        super("dalvik.system.VMRuntime");
    }

    public static Object getRuntime() {
        return vmRuntimeEx.invokeStaticMethod("getRuntime", new Class<?>[] {}, Object.class);
    }

    public Void clearGrowthLimit() {
        // Gives null even on success, because the target method is void.
        return invokeInstanceMethod("clearGrowthLimit", new Class<?>[] {}, Void.class);
    }
}

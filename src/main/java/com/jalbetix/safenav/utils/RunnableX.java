/*
 * Runnable whose run calls runx and logs, rather than passes on, any Throwable under the given
 * name, "N/A" by default.
 */
package com.jalbetix.safenav.utils;

/** 
 * Exception-safe Runnable interface 
 * 
 */
public abstract class RunnableX implements Runnable {

    private String name;
    
    public RunnableX() {
        this("N/A");
    }

    public RunnableX(String aname) {
        this.name = aname;
    }
    
    @Override
    public void run() {
        try {
            runx();
        } catch (Throwable x) {
            L.warn("Throwable in runx [" + name + "]", x);
        }
    }

    
    public abstract void runx();

}

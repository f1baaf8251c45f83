package com.lorririo.lorririo;

//reload state
public interface Reloadable {
    /**
     * Implementers refresh their state when reload() is called.
     */
    public void reload();
}

/*
 * Callback interface with one method receiving a menu type string.
 */
package com.bravivio.mp3alleditor.listeners;

public interface Menuclick {
    void clickOnmenu(String type);
}

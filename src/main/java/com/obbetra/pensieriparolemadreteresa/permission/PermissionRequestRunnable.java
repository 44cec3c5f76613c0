package com.obbetra.pensieriparolemadreteresa.permission;

/**
 * Azione che PermissionManager esegue quando il permesso è concesso; permissionDenied è chiamato
 * quando l'utente lo rifiuta.
 */
public abstract class PermissionRequestRunnable implements Runnable {

    public void permissionDenied() {
    }
}

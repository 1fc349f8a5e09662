package com.elrotec.plugable.api.game.model;

/**
 * The login state as the plug-in reports it; SwitchData maps it to the SDK's by name.
 */
public enum LoginStatus {
    /**
     * SwitchData matches these constants by name, so renaming one breaks that mapping.
     */
    NotLogin,
    AccountLogin,
    GuestLogin
}

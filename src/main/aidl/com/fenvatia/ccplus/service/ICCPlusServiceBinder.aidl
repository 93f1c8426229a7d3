package com.fenvatia.ccplus.service;

// The CC Plus plugin's service, bound by CCBusinessApplication.
interface ICCPlusServiceBinder {
    // login id, name, company; null when logged out
    String[] getLastLoginInfo();

    void exitCCPlus();
}

package com.solvetro.PluginUnityClassAdmob;

/**
 * Псевдонимы функций
 * для вызова в unity
 */
public interface InterfacePluginAdmob {

}

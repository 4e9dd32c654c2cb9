/*
 * Checks that Cordova has created the plugin inherited from AppTest and that it is the very object
 * held in LMPlugin's static instance field.
 */
package com.soltario.xiecang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.apache.cordova.lmplugin.LMPlugin;
import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void cordovaCreatesAndInitializesTheLMPlugin() {
        assertNotNull(plugin);
        assertSame(plugin, LMPlugin.instance);
        System.out.println("MainActivity started; Cordova made " + plugin.getServiceName() + ": " + plugin);
    }
}

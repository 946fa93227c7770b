/*
 * A JUnit rule that gives each test a fresh temporary card folder and a CameraStandIn serving it
 * on Util.getDeciceIP(). After the test it closes the test's screens before stopping the camera.
 */
package com.tortetec.dorrara.wificam;

import com.dorrara.nvt.util.Util;

import org.junit.rules.TemporaryFolder;

import java.io.File;

import camera.CameraStandIn;

/** The camera stand-in on {@code device.ip} for one test, with its own sample card. */
public class CameraRule extends TemporaryFolder {
    public CameraStandIn camera;
    public File card;

    @Override
    protected void before() throws Throwable {
        super.before();
        card = newFolder("card");
        camera = new CameraStandIn(Util.getDeciceIP(), card);
        camera.start();
    }

    @Override
    protected void after() {
        // Host.closeAll runs before camera.stop so open screens are torn down while the camera is
        // still up, and super.after deletes the folder last.
        Host.closeAll();
        camera.stop();
        super.after();
    }
}

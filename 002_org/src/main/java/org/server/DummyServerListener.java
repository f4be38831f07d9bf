/*
 * Callbacks the server sends to its observers: connection results, a request to redraw, log lines
 * and camera-simulator replacement.
 */
package org.server;

import java.net.InetSocketAddress;

import org.server.camera.CameraSimulator;

public interface DummyServerListener
{
    public void connectionDetected(InetSocketAddress address);
    public void update();
    public void failedToConnect(InetSocketAddress address, String message);
    public void log(String message);
    public void changedCameraSimulator(CameraSimulator camera_simulator);
}

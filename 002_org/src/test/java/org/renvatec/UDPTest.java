/*
 * Checks UDPServerSocket and SimpleUDPSocket over loopback. The first test sends 999 datagrams to
 * a server started in its own thread and expects the server's start to return afterwards. The
 * second test checks both streams of SimpleUDPSocket against a plain DatagramSocket peer.
 */
package org.renvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.Test;

public class UDPTest
{
    @Test
    public void serverFilesTheSocketsDatagramsAndStopsAfter999() throws Exception
    {
        final UDPServerSocket server = new UDPServerSocket(3360, 0, 1024);
        Thread thread = new Thread(() ->
        {
            try
            {
                // start blocks until the server stops, so it runs apart from the sending loop
                // below.
                server.start();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        });
        thread.start();
        OutputStream out = new SimpleUDPSocket("localhost", 3360, 0, 1024).getOutputStream();
        // paced, as loopback drops part of a burst
        for(int i = 0; i < 999; ++i)
        {
            // Each datagram carries its index, so the 999 payloads are all distinct.
            out.write((i + "aaaa").getBytes());
            out.flush();
            // The pause falls on every twentieth datagram, i = 0, 20, 40 and so on.
            Thread.sleep(i % 20 == 0 ? 2 : 0);
        }
        thread.join(10000);
        // join gives up after ten seconds; a server thread still alive then means it did not stop
        // after the 999th datagram.
        assertFalse(thread.isAlive());
    }

    @Test
    public void socketReadsWhatComesBack() throws Exception
    {
        DatagramSocket peer = new DatagramSocket(3362);
        SimpleUDPSocket socket = new SimpleUDPSocket("localhost", 3362, 0, 1024);
        socket.getOutputStream().write("ping".getBytes());
        // The flush sends the written bytes, which the peer receives as one datagram reading
        // "ping".
        socket.getOutputStream().flush();
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        peer.receive(packet);
        assertEquals("ping", new String(packet.getData(), 0, packet.getLength()));
        // The reply goes to the address the ping came from, and the input stream then hands it out
        // one byte at a time.
        peer.send(new DatagramPacket("ok".getBytes(), 2, packet.getSocketAddress()));
        InputStream in = socket.getInputStream();
        assertEquals('o', in.read());
        assertEquals('k', in.read());
        peer.close();
    }
}

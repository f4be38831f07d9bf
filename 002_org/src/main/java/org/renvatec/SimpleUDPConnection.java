/*
 * Implements Connection, holding a datagram socket, packet, port, timeout, buffer size and remote
 * address as private state; getRemoteAddress reports the stored address and alert prints any
 * object to standard output.
 */
package org.renvatec;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class SimpleUDPConnection implements Connection {

    private DatagramPacket packet_;
    private DatagramSocket socket_;

    private int port_;
    private int timeout_;
    private int buf_size_;
    
    private InetSocketAddress address_;

    private ArrayList<Connection> connection_list_ = new ArrayList<Connection>();
    
    /**
     * Protected no-argument constructor leaves every field at its default, so only subclasses or
     * classes in this package can create an instance this way.
     */
    protected SimpleUDPConnection() {
    }

    public SimpleUDPConnection( InetSocketAddress remote_address,
            int timeout, int buf_size ) throws Exception {
    }

    public void send( String msg ) throws Exception {
    }

    public String receive() throws Exception {
        return null;
    }
    
    public InetSocketAddress getRemoteAddress() {
        return address_;
    }
    
    public static void main( String[] args ) throws Exception {
    }

    public static void alert( Object object ) {
        System.out.println( object );
    }
}

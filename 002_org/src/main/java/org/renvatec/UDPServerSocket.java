/*
 * Listens on one UDP port and sorts incoming datagrams by sender. start receives into a single
 * reused packet and passes each one to receivePacket, which hands it to the
 * SimpleUDPServerConnection whose address matches or registers a new one; after the loop it prints
 * timing totals.
 */
package org.renvatec;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class UDPServerSocket {

    private DatagramPacket packet_;
    private DatagramSocket socket_;

    private int port_;
    private int timeout_;
    private int buf_size_;

    private ArrayList<SimpleUDPServerConnection> connection_list_ = 
    	new ArrayList<SimpleUDPServerConnection>();

    private volatile boolean stop_ = false;

    public UDPServerSocket( int port, int timeout, int buf_size )
            throws Exception {
        port_ = port;
        timeout_ = timeout;
        buf_size_ = buf_size;
        init();
    }

    private void init() throws Exception {

        byte[] buf = new byte[buf_size_];
        packet_ = new DatagramPacket( buf, buf.length );

        socket_ = new DatagramSocket( port_ );
    }

    public void start() throws Exception {

        alert( "now waiting..." );

        long total = 0;
        int counter = 0;
        // counter++ compares before incrementing, so the loop runs at most 999 times and leaves
        // counter at 1000 when it ends by count.
        while ( !stop_ && counter++ < 999 ) {
        	long start = System.currentTimeMillis();
            socket_.receive( packet_ );
            // The packet buffer is reused, so receivePacket must copy what it needs before the
            // next receive overwrites it; received does so by building a String.
            receivePacket( packet_ );
            long end = System.currentTimeMillis();
            if ( counter > 0 ) {
            	total += ( end - start );
            }
        }
        
        System.out.println("counter: " + counter);
        System.out.println("total time: " + total);
        System.out.println("average time: " + (total / 998));

    }
    
    public void receivePacket( DatagramPacket packet ) throws Exception {
    	
    	// The key is IP plus port, so two sockets on one host become separate connections.
    	InetSocketAddress address = (InetSocketAddress)packet.getSocketAddress();
    	boolean has_found = false;
    	SimpleUDPServerConnection found;
    	for ( int i = 0; i < connection_list_.size(); ++i ) {
    		
    		if ( address.equals( connection_list_.get(i).getRemoteAddress() )) {
    			found = connection_list_.get(i);
    			found.received( packet );
    			has_found = true;
    			return;
    		}
    		
    	}
    	
    	// not found -> register
    	if ( !has_found ) {
    		// The new connection takes its address and first message from this packet.
    		SimpleUDPServerConnection connection = new SimpleUDPServerConnection( packet );
    		connection_list_.add( connection );
    	}
    	
    }
	
    private Connection createConnection( final InetSocketAddress address ) {
    	return new Connection() {
			
			@Override
			public InetSocketAddress getRemoteAddress() {
				return address;
			}
			
			@Override
			public void send( String msg ) throws Exception {
				alert( msg );
			}
			
			@Override
			public String receive() throws Exception {
				return null;
			}
		};
    }

    public static void main( String[] args ) throws Exception {

        // Port 3310 matches the one SimpleUDPSocket's main sends to on localhost.
        UDPServerSocket server = new UDPServerSocket( 3310, 0, 1024 );
        server.start();

    }

    public static void alert( Object object ) {
        System.out.println( object );
    }
}

/*
 * Per-peer record for a UDP server: the sender address is taken from the first datagram, and each
 * datagram handed to received is decoded and appended to a list that receive reads from.
 */
package org.renvatec;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class SimpleUDPServerConnection {

	private InetSocketAddress address_;
	private DatagramPacket packet_;
	
	private int port_;
	private int timeout_;
	private int buf_size_;
	
	private ArrayList<Connection> connection_list_ = new ArrayList<Connection>();
	private ArrayList<String> received_list_ = new ArrayList<String>();
	
	public SimpleUDPServerConnection( DatagramPacket first_packet ) 
		throws Exception 
	{
		address_ = 
			(InetSocketAddress)first_packet.getSocketAddress();
		received( first_packet );
	}
	
	protected void received( DatagramPacket packet ) {
		// Decodes only getLength bytes, since the packet's buffer is usually larger than the
		// datagram, using the platform default charset.
		String msg = new String( packet.getData(), 0, packet.getLength() );
		received_list_.add( msg );
	}
	
	public String receive() throws Exception {
		if ( received_list_.size() > 0 ) {
			return received_list_.get( 0 );
		}else {
			return null;
		}
	}

	public InetSocketAddress getRemoteAddress() {		
		return address_;
	}
	
	public static void main( String[] args ) throws Exception {
	}
	
	public static void alert( Object obj ) {
		System.out.println( obj );
	}

}

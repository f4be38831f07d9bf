/*
 * Presents a UDP socket as a pair of byte streams aimed at one host and port. The constructor
 * stores its arguments and calls init, which builds one DatagramPacket that both streams share.
 * The input stream refills its buffer with one datagram once every byte has been read, and the
 * output stream gathers written bytes and sends them as one datagram on flush. Because both set
 * data on the same packet, a read and a flush must not overlap.
 */
package org.renvatec;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class SimpleUDPSocket {

    private InputStream in_;
    private OutputStream out_;
    
    private DatagramPacket packet_;
    private DatagramSocket socket_;
    
    private String ip_;
    private int port_;
    private int timeout_;
    private int buf_size_;
    
    private boolean is_server_mode_ = true;
    
    public SimpleUDPSocket( String ip, int port,
            int timeout, int buf_size ) throws Exception {
        ip_ = ip;
        port_ = port;
        timeout_ = timeout;
        buf_size_ = buf_size;
        init();
    }
    
    @SuppressWarnings("unused")
	public void init() throws Exception {
        
        // links
        
        byte[] buf = new byte[buf_size_];
        
        // The hostname is resolved here, once; the packet keeps this address as its destination
        // until a receive replaces it.
        InetSocketAddress address = new InetSocketAddress( ip_, port_ );
        
        packet_ = new DatagramPacket( buf, buf.length, address );
        
        // create sockets
        
        socket_ = new DatagramSocket();
        
        // in
        
        in_ = new InputStream() {
            
            int c = 'a';
            byte[] receive_buf = new byte[buf_size_];
            int length = 0;
            int offset = 0;
            
            @Override
            public int read() {
                // Both counters start at 0, so the first read always blocks in receive; later
                // refills happen only once the previous datagram is fully consumed.
                if ( offset == length ) {    // buffer close
                    receive();
                    // A zero-length datagram leaves length at 0, which is reported as end of
                    // stream.
                    if ( length == 0 ) { // no more data last time
                        return -1;
                    }
                }
                return receive_buf[offset++];
            }
            
            public void receive() {
                try {
                    // Restores the full buffer, because an earlier flush or receive set the packet
                    // length to that datagram's size and a longer datagram would otherwise be cut
                    // short.
                    packet_.setData( receive_buf, 0, receive_buf.length );
                    // Blocks until a datagram arrives and overwrites the packet's address with the
                    // sender's, so a later flush goes to that sender.
                    socket_.receive( packet_ );
                    
                    receive_buf = packet_.getData();
                    offset = 0;
                    length = packet_.getLength();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            
        };
        
        // out
        
        out_ = new OutputStream() {
            
            byte[] send_buf = new byte[buf_size_];
            int length = 0;
            int offset = 0;
            
            @Override
            public void write( int c ) {
                // Bytes accumulate until flush; more than buf_size_ bytes between flushes overflow
                // send_buf and throw ArrayIndexOutOfBoundsException.
                send_buf[length++] = (byte)c;
            }
            
            @Override
            public void flush() {
                try {
                    packet_.setData( send_buf, offset, length );
                    socket_.send( packet_ );
                    // Counters reset only after a successful send; if send throws, the bytes stay
                    // and go out again with the next flush.
                    offset = 0;
                    length = 0;
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            
        };
            
    }
    
    public InputStream getInputStream() {
        return in_;
    }
    
    public OutputStream getOutputStream() {
        return out_;
    }

    public static void main( String[] args ) throws Exception {
        
     SimpleUDPSocket socket = new SimpleUDPSocket( "localhost", 3310, 0, 1024 );
     
     InputStream in = socket.getInputStream();
     OutputStream out = socket.getOutputStream();
     
     // Sends 1000 datagrams, one per flush, each the loop index followed by padding letters.
     for ( int i = 0; i < 1000; ++i ) {
         
         byte[] buf = (i + "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa").getBytes();
         out.write( buf );
         out.flush();
         
     }
     
     // Reads until a zero-length datagram arrives; each refill blocks until a datagram comes in.
     for ( int c = in.read(); c != -1; c = in.read() ) {
         System.out.println( "receive: " + (char)c );
     }
     
     in.close();
     out.close();
        
    }

    public static void main2( String[] args ) throws Exception {
        SimpleUDPSocket socket = new SimpleUDPSocket( "localhost", 3310, 0, 1024 );
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        
        byte[] buf = ( "<connect>" +
        "<type>Client</type>" +
        "<protocol_version>1.0</protocol_version>" +
        "<nickname>test</nickname>" +
        "<rc_id>0</rc_id>" +
        "<vt_id>0</vt_id>" +
        "</connect>" ).getBytes();
        
        out.write( buf );
        out.flush();
        // Waits one second before sending the same connect message a second time.
        Thread.sleep( 1000 );
        
        out.write( buf );
        out.flush();
        
        for ( int c = in.read(); c != -1; c = in.read() ) {
            System.out.println( "receive: " + (char)c );
        }
        in.close();
        out.close();
        
    }
    
    public static void alert( Object o ) {
        System.out.println( o );
    }
}

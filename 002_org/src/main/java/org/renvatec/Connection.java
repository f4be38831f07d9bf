/*
 * Contract for a string message channel bound to one remote socket address.
 */
package org.renvatec;

import java.net.InetSocketAddress;

public interface Connection {

    public void send( String msg ) throws Exception;

    public String receive() throws Exception;
    
    public InetSocketAddress getRemoteAddress();

}

/*
 * Holds socket timeout pairs for four cases, the default, wifi, high and low; StartUpNoAuthM
 * carries it as networktimeout.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class NetworkTimeout extends ColonyBindResultModel {

    /**
     * Pairs a socket timeout with a send timeout; units are not stated here.
     */
    public static class SocketTimeout extends ColonyBindResultModel {
        public int socket;
        public int send;
    }

    public SocketTimeout defaults;
    public SocketTimeout wifi;
    public SocketTimeout high;
    public SocketTimeout low;
}

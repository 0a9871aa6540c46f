package co.kr.veldazo.sled;

import java.util.ArrayList;
import java.util.List;

/** Gives each client id that opens the sled a lasting index, in the order they first open. */
final class ClientRegistry {
    private static final List<String> clients = new ArrayList<String>();

    private ClientRegistry() {
    }

    static synchronized int getClientIndex(String clientId) {
        int index = clients.indexOf(clientId);
        if (index < 0) {
            clients.add(clientId);
            index = clients.size() - 1;
        }
        return index;
    }
}

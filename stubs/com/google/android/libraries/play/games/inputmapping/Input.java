// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). One client per process; there is no Play Games for PC here, so the registered map is only built
// and printed.
package com.google.android.libraries.play.games.inputmapping;

import android.content.Context;

public final class Input {
    private static InputMappingProvider registered;

    private static final InputMappingClient CLIENT = new InputMappingClient() {
        @Override
        public synchronized void registerInputMappingProvider(InputMappingProvider provider) {
            registered = provider;
            System.out.println("[inputmapping] registered " + (provider == null ? null : provider.onProvideInputMap()));
        }

        @Override
        public synchronized void unregisterInputMappingProvider(InputMappingProvider provider) {
            if (registered == provider) {
                registered = null;
                System.out.println("[inputmapping] unregistered");
            }
        }
    };

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Context context) {
        return CLIENT;
    }
}

// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). Holds the provider the game registers; Play Games for PC would read its map.
package com.google.android.libraries.play.games.inputmapping;

public interface InputMappingClient {
    void registerInputMappingProvider(InputMappingProvider provider);

    void unregisterInputMappingProvider(InputMappingProvider provider);
}

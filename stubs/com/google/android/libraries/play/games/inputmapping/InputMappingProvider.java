// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). The game gives its key and mouse map by overriding onProvideInputMap.
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public abstract class InputMappingProvider {
    public abstract InputMap onProvideInputMap();
}

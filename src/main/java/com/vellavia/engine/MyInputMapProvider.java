package com.vellavia.engine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingClient;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.Arrays;
import java.util.Collections;

// Class to provide an input map.

public class MyInputMapProvider extends InputMappingProvider {
  /**
   * Set by init; destroy unregisters it but leaves the field set.
   */
  public static MyInputMapProvider instance = null;

  /**
   * Each call replaces instance, so destroy only unregisters the most recent provider.
   */
  public static void init(Context activity_this) {
    instance = new MyInputMapProvider();
    InputMappingClient client = Input.getInputMappingClient(activity_this);
    client.registerInputMappingProvider(instance);
  }

  public static void destroy(Context activity_this) {
    InputMappingClient client = Input.getInputMappingClient(activity_this);
    client.unregisterInputMappingProvider(instance);
  }

  // Every InputMappingProvider must override this method that provides all
  // supported input actions by the application.
  @Override
  public InputMap onProvideInputMap() {
    // One group, "Base Action": Escape maps to Close/Quit and the back mouse button to Drag. Close/Quit
    // carries the id of CLOSE and Drag the id of DRAG. Custom mouse settings are on with the pointer
    // shown.
    return InputMap.create(
            Arrays.asList(
                    InputGroup.create(
                            "Base Action",
                            Arrays.asList(
                                    InputAction.create(
                                            /* label= */ "Close/Quit",
                                            /* inputEventId= */ InputEventIds.CLOSE.ordinal(),
                                            /* inputControls= */ InputControls.create(
                                                    /* keycodes= */ Collections.singletonList(
                                                            KeyEvent.KEYCODE_ESCAPE),
                                                    /* mouseButtons= */ Collections.emptyList())),
                                    InputAction.create(
                                            /* label= */ "Drag",
                                            /* inputEventId= */ InputEventIds.DRAG.ordinal(),
                                            /* inputControls= */ InputControls.create(
                                                    /* keycodes= */ Collections.emptyList(),
                                                    /* mouseButtons= */ Collections.singletonList(
                                                            MotionEvent.BUTTON_BACK))))
                               )
                       ),
            /* mouseSettings= */ MouseSettings.create(
                    /* hasCustomMouseSettings= */ true,
                    /* mousePointerEnabled= */ true)
                );
  }
    // An enum ID representing each input action.
    // The IDs are used to identify input actions when processing in-game input events.
    // The numeric values should be unique for each action.
    public enum InputEventIds {
      /**
       * Ids are ordinals, so reordering or inserting constants changes the ids of existing
       * actions. ZOOM_IN and ZOOM_OUT are not mapped in onProvideInputMap.
       */
      CLOSE, ZOOM_IN, ZOOM_OUT, DRAG ;
    }
 
}

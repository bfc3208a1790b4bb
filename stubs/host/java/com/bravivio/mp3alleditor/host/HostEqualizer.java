// Stands in for the phone's equalizer (a device). Robolectric's Equalizer reports a 0..0 level
// range and 0 Hz centre frequencies, and fails when asked a band's level. This shadow of Equalizer
// answers five bands (60 Hz to 14 kHz) with a level range of -1500..1500 mB, each band at 0 mB
// until the app sets it; the levels set are kept (Robolectric's AudioEffect keeps what is set).
// The start and every test apply it through robolectric.properties (shadows=).
package com.bravivio.mp3alleditor.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {
    private static final int[] CENTRES_HZ = {60, 230, 910, 3600, 14000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer asked = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer answer;
        switch (asked.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                answer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                answer = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                answer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(CENTRES_HZ[asked.getInt(4)] * 1000);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        answer.rewind();
        return Optional.of(answer);
    }
}

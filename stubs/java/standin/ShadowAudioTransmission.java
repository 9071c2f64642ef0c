package standin;

import com.welvorix.service.AudioTransmission;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native end of AudioTransmission: the voice that would go to the door station
 * is counted by the stand-in Gateway.
 */
@Implements(AudioTransmission.class)
public class ShadowAudioTransmission {

	@Implementation
	protected void callback(int lowptr, Object buffer, int size) {
		Gateway.sentAudio(size);
	}
}

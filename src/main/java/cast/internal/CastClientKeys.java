/*
 * Holds four client keys, each a separate Api.ClientKey instance built once in the static
 * initializer and shared by every user of the class.
 */
package cast.internal;

import com.google.android.gms.common.api.Api;

public abstract class CastClientKeys {
   public static final Api.ClientKey castClientKey;
 
	public static final Api.ClientKey sessionClientKey;
 
	public static final Api.ClientKey channelClientKey;
 
	public static final Api.ClientKey receiverClientKey;

  static {
      castClientKey = new Api.ClientKey();
      sessionClientKey = new Api.ClientKey();
      channelClientKey = new Api.ClientKey();
      receiverClientKey = new Api.ClientKey();
      new Api.ClientKey();
      new Api.ClientKey();
      String.format("%s%s", "receiver-", "0");
  }
}

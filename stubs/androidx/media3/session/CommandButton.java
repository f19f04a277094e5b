// Stand-in for media3's androidx.media3.session.CommandButton: a button of the session's layout.
package androidx.media3.session;

public final class CommandButton {
  public final CharSequence displayName;
  public final int playerCommand;

  private CommandButton(CharSequence displayName, int playerCommand) {
    this.displayName = displayName;
    this.playerCommand = playerCommand;
  }

  public static final class Builder {
    private CharSequence displayName = "";
    private int playerCommand;

    public Builder setDisplayName(CharSequence displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder setPlayerCommand(int playerCommand) {
      this.playerCommand = playerCommand;
      return this;
    }

    public CommandButton build() {
      // Skips media3's check that exactly one of a session command or a player command is set.
      return new CommandButton(displayName, playerCommand);
    }
  }
}

package app.config;

// The manor's timed run (GuildMember draws its sprite and blocks input while it lasts).
public final class ManorTimer
{
	// True while the run is on.
	public boolean running;
	// Ticks left; 0 when the run is over.
	public int remaining;

	// The guide opens the run for its harvest steps and closes it when they are done.
	public void open() {
		this.running = true;
	}

	public void close() {
		this.running = false;
		this.remaining = 0;
	}
}

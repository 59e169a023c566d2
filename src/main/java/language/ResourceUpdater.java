/*
 * Keeps a table of resource file names, each with a short counter, cached in resconfig.pak beside
 * a version string in resversion.sav. updateResources decides where the table comes from,
 * loadArchive reads the cached file, and readResources parses either source. reset clears the
 * progress fields before updating.
 */
package language;

import app.config.AppState;
import engine.Actor;
import app.mathutil.Counter;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.net.CachedResource;
import app.resource.loader.ResourceBuffer;

public final class ResourceUpdater extends Actor{

	// Reloads the resource table when the saved version differs and drops cached files whose entry changed.
	public final void updateResources() {
		Text resourceConfig = configFile();
		Text versionFile = versionFile();
		Text deviceVersion = AppState.getInstance().buffer;
		Text savedVersion = null;
		boolean isInit = false;

		if (ResourceBuffer.isCached(versionFile)) {
			ResourceBuffer sr = new ResourceBuffer();
			sr.loadMode = 2;
			sr.loadItem(versionFile);
			savedVersion = sr.readAd();
		}

		// A missing version file counts as a change, as does any difference between saved and
		// device version strings.
		isInit = savedVersion == null;

		if (!isInit) {
			isInit = !deviceVersion.matches(savedVersion);
		}

		if (!isInit) {
			resources = readResources(loadArchive());
		} else {
			// The network archive is fetched once and kept in archive, so later updates on the
			// same object reuse it.
			if (archive == null) {
				ResourceBuffer sr = new ResourceBuffer();
				sr.loadNetwork(resourceConfig);
				archive = sr;
			}

			resources = readResources(archive);

			ResourceBuffer cachedFile = loadArchive();
			RenderContext oldResources = null;
			if (cachedFile == null) {
				oldResources = null;
			} else {
				oldResources = readResources(cachedFile);
			}

			// With no old table every listed file is deleted from the cache; otherwise only names
			// in both tables with different counters are, so counter 3 to 4 deletes, 3 to 3 keeps,
			// and names absent from the new table stay.
			if (oldResources == null) {
				ObjectList l = resources.keys();
				int listSize = l.size();

				for (int i = 0; i < listSize; i++) {
					Text name = (Text) l.get(i);
					if (ResourceBuffer.isCached(name)) {
						ResourceBuffer.deleteCache(name);
					}
				}
			} else {
				ObjectList l = oldResources.keys();
				int listSize = l.size();

				for (int i = 0; i < listSize; i++) {
					Text name = (Text) l.get(i);
					Counter oldCounter = (Counter) oldResources.get(name);
					if (resources.hasKey(name)) {
						Counter newCounter = (Counter) resources.get(name);
						if (oldCounter.count != newCounter.count) {
							if (ResourceBuffer.isCached(name)) {
								ResourceBuffer.deleteCache(name);
							}
						}
					}
				}
			}

			// The table is saved before the version, so if the version write never happens the
			// next run sees a mismatch and reloads.
			archive.saveResource(resourceConfig);
			ResourceBuffer buffer = new ResourceBuffer();
			buffer.loadMode = 2;
			buffer.writeString(deviceVersion);
			buffer.saveResource(versionFile);
		}

	}

	public ObjectList names = null;

	public RenderContext resources = null;

	public ResourceBuffer archive;

	public int count;
	public int index;
	public CachedResource current;

	// Starts the download of the listed files again: brings the resource table up to date, and
	// no file is done yet.
	public final void reset() {
		this.index = 0;
		this.count = 0;
		this.current = null;
		this.updateResources();
	}

	public static Text versionFile() {
		return new Text("resversion.sav");
	}

	/**
	 * Returns null when resconfig.pak is not cached, and readResources passes that null on.
	 */
	public static ResourceBuffer loadArchive() {
		Text path = configFile();
		boolean flag = ResourceBuffer.isCached(path);

		if (flag) {
			ResourceBuffer sr = new ResourceBuffer();
			sr.loadMode = 2;
			sr.loadItem(path);
			return sr;
		}
		return null;
	}

	private static Text configFile() {
		return new Text("resconfig.pak");
	}

	public static RenderContext readResources(ResourceBuffer buffer) {
		RenderContext map = null;

		// updateResources treats this null as having no old table.
		if (buffer == null) {
			return map;
		}

		map = new RenderContext();
		// Layout is an int entry count, then for each entry a name followed by a short counter.
		int size = buffer.readInt();

		for (int i = 0; i < size; i++) {

			Text key = buffer.readAd();
			short count = buffer.readShort();
			Counter value = new Counter();
			value.count = count;
			map.put(key, value);
		}

		return map;
	}

}

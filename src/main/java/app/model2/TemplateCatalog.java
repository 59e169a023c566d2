package app.model2;

import app.mathutil.RenderContext;

/**
 * The item and pet templates of the seed tables, by id as text.
 */
public final class TemplateCatalog {

    public RenderContext itemTemplates = new RenderContext();
    public RenderContext petTemplates = new RenderContext();
}

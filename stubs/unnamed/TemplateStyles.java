// Stand-in for the native templates' NativeTemplateStyle; the default style sets nothing.
package unnamed;

public class TemplateStyles {
}

/*
 * Filter chain for type 2: permission, then validation, then rate limiting; blocked requests never
 * reach RequestLimitFilter's timestamp.
 */
package app.filter;

public class VNorlaTiaFilterChain extends FilterChain {

    public VNorlaTiaFilterChain () {
        addFilter(new PermissionFilter());
        addFilter(new VNorlaTiaFilter());
        addFilter(new RequestLimitFilter());
    }

    @Override
    public String getLogTag() {
        return "NorlaTia_VNorlaTiaFilterChain";
    }
}

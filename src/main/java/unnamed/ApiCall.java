package unnamed;

/** One server call run by an ApiTask. */
public interface ApiCall {
    ApiResult run();
}

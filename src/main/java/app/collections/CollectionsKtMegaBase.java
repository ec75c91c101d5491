package app.collections;

public abstract class CollectionsKtMegaBase extends ListOps {
}

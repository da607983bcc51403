package DrariLio;

/**
 * Holds where the next page of a scan in scan mode starts: "scanner url|page|limit".
 */
class ScannerPageProvider {

    private String nextPage;

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

}

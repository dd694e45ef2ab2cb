-- The scripts that the shell's script manager runs by their code (such as the barcode scanner's connect,
-- disconnect and scan scripts): the SQL of a script runs on the local database, each :Name in it bound to
-- the local parameter of that name (the scanned value is :BarcodeScanner.BarcodeRead).
CREATE TABLE sw_data_script (
    CodeScript VARCHAR(50) PRIMARY KEY,
    sqlScript VARCHAR(4000) NOT NULL
);
